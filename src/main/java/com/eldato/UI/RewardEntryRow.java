/*
 * Widget drawing one row of up to two activity modules inside a RewardPanel, primaryId on the left
 * half and secondaryId on the right; an id of 0 or less leaves that half empty. Each half draws
 * the panel's hydraFrame, an icon button, the hydraTexture and a label texture built lazily from
 * LiveAndChallengeData. recycle drops the labels so the next draw rebuilds them. The touch
 * listeners are attached crosswise, secondaryButton getting PrimaryEntryTouchListener and
 * primaryButton getting SecondaryEntryTouchListener, and each acts on the id of the button it is
 * attached to.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.util.Tools;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

final class RewardEntryRow extends Widget {
	private Context context;
	HelpButton primaryButton;
	private Texture2D primaryIcon;
	private Texture2D primaryLabel;
	int primaryId;
	final RewardPanel owner;
	HelpButton secondaryButton;
	private Texture2D secondaryIcon;
	private Texture2D secondaryLabel;
	int secondaryId;

	public RewardEntryRow(RewardPanel owner, Context context,
			int primaryId, int secondaryId) {
		super(context);
		this.owner = owner;
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
		this.context = context;
		initButtons();
		// Width fits two hydraFrame halves plus 20 pixels, e.g. a 200-wide frame gives 420; height
		// is fixed at 75.
		setSize(20 + 2 * owner.hydraFrame.getWidth(), 75);
	}

	/**
	 * Renders a module label into a frame-sized ARGB_4444 bitmap: the centred name with progress
	 * condition[2]/condition[1], a second line once condition[2] reaches condition[1] (5/5 shows
	 * it, 3/5 does not), and the "+award" text centred 27 pixels in from the right edge. condition
	 * needs at least three elements.
	 */
	private Texture2D buildLabel(int moduleId) {
		int[] condition = LiveAndChallengeData.getLiveModuleCondition(moduleId);
		Bitmap bitmap = Bitmap.createBitmap(
				this.owner.hydraFrame.getWidth(),
				this.owner.hydraFrame.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		int i = Tools.getFontHeight(this.owner.paint);
		// The paint is the panel's shared instance, so its colour is set before each use; -1 is
		// opaque white and -256 opaque yellow.
		this.owner.paint.setColor(-1);
		String progress = String.valueOf(LiveAndChallengeData
				.getLiveModuleName(moduleId))
				+ condition[2] + "/" + condition[1] + "次";
		canvas
				.drawText(
						progress,
						(bitmap.getWidth() - Tools.measureText(
								this.owner.paint, progress)) / 2, i + 2,
						this.owner.paint);
		if (condition[2] - condition[1] >= 0) {
			this.owner.paint.setColor(-256);
			canvas.drawText("已完成",
					(bitmap.getWidth() - Tools.measureText(this.owner.paint,
							"已完成")) / 2, i + 2 + 4 + i, this.owner.paint);
		}
		String str = "+" + LiveAndChallengeData.getLiveModuleAward(moduleId);
		canvas.drawText(str, bitmap.getWidth() - 27
				- Tools.measureText(this.owner.paint, str) / 2, i + (6 + i),
				this.owner.paint);
		return new Texture2D(bitmap);
	}

	/**
	 * Icons are looked up by the module's description string in the panel's layer. A button is
	 * created only for an id above 0, so with a non-positive id that button stays null, and the
	 * later uses in this class check for null.
	 */
	private void initButtons() {
		if ((this.primaryIcon == null) && (this.primaryId > 0))
			this.primaryIcon = ResourcePool
					.getTexture(
							LiveAndChallengeData
									.getLiveModuleDesc(this.primaryId),
							this.owner.getLayerId());
		if ((this.secondaryIcon == null) && (this.secondaryId > 0))
			this.secondaryIcon = ResourcePool.getTexture(
					LiveAndChallengeData.getLiveModuleDesc(this.secondaryId),
					this.owner.getLayerId());
		if ((this.secondaryId > 0) && (this.secondaryButton == null))
			this.secondaryButton = CommonUtils.createImageVisible(this.context,
					this.secondaryButton, this.secondaryIcon);
		if (this.secondaryButton != null)
			this.secondaryButton
					.setTouchListener(new PrimaryEntryTouchListener(this));
		if ((this.primaryId > 0) && (this.primaryButton == null))
			this.primaryButton = CommonUtils.createImageVisible(this.context,
					this.primaryButton, this.primaryIcon);
		if (this.primaryButton != null)
			this.primaryButton
					.setTouchListener(new SecondaryEntryTouchListener(this));
	}

	@Override
	public void close() {
	}

	@Override
	public void draw(GL10 gl) {
		if (this.primaryId > 0) {
			// Each half is drawn at the row's vertical middle with a 10-pixel left inset. The
			// button is centred 40 pixels into its half, and the hydraTexture sits 27 pixels in
			// from the frame's right edge, where buildLabel puts the award text.
			this.owner.hydraFrame.draw(gl, 10 + getX(), getY()
					+ getHeight2() / 2, 6);
			if (this.primaryButton != null) {
				this.primaryButton.setPosition(
						getX() + (40 - this.primaryButton.getWidth2() / 2),
						getY()
								+ (getHeight2() - this.primaryButton
										.getHeight2()) / 2);
				this.primaryButton.draw(gl);
			}
			this.owner.hydraTexture.draw(gl,
					10 + getX() + this.owner.hydraFrame.getWidth() - 27,
					getY() + getHeight2() / 2, 3);
			// The label is built on the first draw and cached until recycle clears it.
			if (this.primaryLabel == null)
				this.primaryLabel = buildLabel(this.primaryId);
			if (this.primaryLabel != null)
				this.primaryLabel.draw(gl, 10 + getX(),
						getY() + getHeight2() / 2, 6);
		}
		if (this.secondaryId > 0) {
			this.owner.hydraFrame.draw(gl, 10 + getX() + getWidth2()
					/ 2, getY() + getHeight2() / 2, 6);
			if (this.secondaryButton != null) {
				this.secondaryButton.setPosition(
						getX() + getWidth2() / 2
								+ (40 - this.secondaryButton.getWidth2() / 2),
						getY()
								+ (getHeight2() - this.secondaryButton
										.getHeight2()) / 2);
				this.secondaryButton.draw(gl);
			}
			this.owner.hydraTexture.draw(gl, 10 + getX() + getWidth2()
					/ 2 + this.owner.hydraFrame.getWidth() - 27, getY()
					+ getHeight2() / 2, 3);
			if (this.secondaryLabel == null)
				this.secondaryLabel = buildLabel(this.secondaryId);
			if (this.secondaryLabel != null)
				this.secondaryLabel.draw(gl, 10 + (getX() + getWidth2()
						/ 2), getY() + getHeight2() / 2, 6);
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean bool = false;
		if (isShown())
			if (!Tools.rectIntersects((int) event.getX(),
					(int) event.getY(), 0, 0, getX(), getY(),
					getWidth2(), getHeight2())) {
				if (this.secondaryButton != null)
					this.secondaryButton.setPressed(false);
				if (this.primaryButton != null)
					this.primaryButton.setPressed(false);
			} else if ((this.primaryButton != null)
					&& (this.primaryButton.onTouchEvent2(event))) {
				bool = true;
			} else {
				if (this.primaryButton != null)
					this.primaryButton.setPressed(false);
				if ((this.secondaryButton == null)
						|| (!this.secondaryButton
								.onTouchEvent2(event))) {
					// If secondaryButton does not take the event, its pressed look is cleared.
					if (this.secondaryButton != null)
						this.secondaryButton.setPressed(false);
				}
				bool = true;
			}
		return bool;
	}

	/**
	 * Clears the pressed look of whichever buttons exist.
	 */
	public void hideButtons(boolean hide) {
		if (this.primaryButton != null)
			this.primaryButton.setPressed(false);
		if (this.secondaryButton != null)
			this.secondaryButton.setPressed(false);
	}

	@Override
	public void recycle() {
		if (this.primaryLabel != null) {
			App.getInstance().getGameView().releaseTexture(this.primaryLabel);
			this.primaryLabel = null;
		}
		if (this.secondaryLabel != null) {
			App.getInstance().getGameView()
					.releaseTexture(this.secondaryLabel);
			this.secondaryLabel = null;
		}
	}
}
