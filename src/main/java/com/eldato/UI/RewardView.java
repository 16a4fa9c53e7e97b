/*
 * Widget listing the activity reward tiers of a RewardPanel, one stacked entry per element of
 * levels, each with a count panel, reward amounts and a claim button. The constructor loads frames
 * and the reward table, creates one Button2 per level wired to RewardClaimListener2, and sizes the
 * view to hold every entry. draw walks the entries top to bottom and renders only those
 * overlapping the panel's progressList. It caches each entry's text as a texture and refreshes
 * each button from the award state of its level.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.util.Tools;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

final class RewardView extends Widget {
	private Button2[] buttons;
	private Texture2D frameBottom;
	private Texture2D frameTop;
	private Texture2D panel;
	private Paint paint;
	private int[][][] rewardTable;
	byte[] levels;
	/**
	 * One text texture per entry, built on that entry's first draw and reused afterwards, so it
	 * keeps the counts from that moment.
	 */
	private Texture2D[] rowBitmaps;
	final RewardPanel owner;

	public RewardView(RewardPanel owner, Context context,
			byte[] levels, Texture2D panel, Paint paint) {
		super(context);
		this.owner = owner;
		this.levels = levels;
		this.panel = panel;
		this.paint = paint;
		loadResources();
		// Each entry takes panel half-height plus frameBottom height minus 8, the same step draw
		// advances by: panel height 100, frameBottom 30 and 4 levels give (50+30)*4-32 = 288.
		// levels must be non-null here.
		setSize(
				20 + (this.panel.getWidth() + this.frameTop.getWidth()),
				(panel.getHeight() / 2 + this.frameBottom.getHeight())
						* levels.length - 8 * levels.length);
	}

	private void loadResources() {
		this.frameTop = ResourcePool.getTexture("/ui/menu_hyd04.png", this.owner
				.getLayerId());
		this.frameBottom = ResourcePool.getTexture("/ui/menu_hyd03.png",
				this.owner.getLayerId());
		// rewardTable[i] holds rows of {type, amount} for levels[i]; draw uses the type to choose
		// an icon and prints the amount.
		if (this.levels != null) {
			this.rewardTable = new int[this.levels.length][][];
			for (int i = 0; i < this.levels.length; i++)
				this.rewardTable[i] = LiveAndChallengeData
						.getLiveAwardRewards(this.levels[i]);
		}
		if (this.rowBitmaps == null)
			this.rowBitmaps = new Texture2D[this.levels.length];
		if (this.buttons == null) {
			this.buttons = new Button2[this.levels.length];
			for (int i = 0; i < this.buttons.length; i++) {
				this.buttons[i] = CommonUtils.createLabelAt(
						this.owner.context6, this.buttons[i], "领取",
						this.owner.buttonImage,
						this.owner.buttonPressImage);
				this.buttons[i].setVisible(true);
				// State 0 starts with the scaled images and state 2 hides the button; the disabled
				// image is always the scaled one.
				if (LiveAndChallengeData.getLiveAwardState(this.levels[i]) == 0) {
					this.buttons[i]
							.setFocusBackground(this.owner.buttonPressScaledImage);
					this.buttons[i]
							.setNormalBackground(this.owner.buttonScaledImage);
				}
				if (LiveAndChallengeData.getLiveAwardState(this.levels[i]) == 2)
					this.buttons[i].setVisible(false);
				this.buttons[i]
						.setDisabledBackground(this.owner.buttonScaledImage);
				this.buttons[i]
						.setClickListener(new RewardClaimListener2(this, i));
			}
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void draw(GL10 gl) {
		int i = getX();
		int j = getY();
		int k = 0;
		while ((this.buttons != null) && (k < this.buttons.length)) {
			// Entries outside progressList are skipped, but j still advances below so later
			// entries keep their places.
			if (Tools.rectIntersects(this.owner.progressList.getX(),
					this.owner.progressList.getY(),
					this.owner.progressList.getWidth2(),
					this.owner.progressList.getHeight2(), i, j,
					this.frameTop.getWidth(),
					this.frameBottom.getHeight() + this.panel.getHeight() / 2)) {
				this.frameTop.draw(gl,
						i + 15 + this.panel.getWidth(), j, 20);
				// The connecting frameBottom is drawn below every entry except the last.
				if (k < -1 + this.buttons.length)
					this.frameBottom.draw(gl, i + this.panel.getWidth()
							/ 2, j + this.panel.getHeight() / 2, 17);
				this.panel.draw(gl, i, j, 20);
				int l = j + 10;
				// Built once per entry: the award count is centred in the panel, then each
				// positive reward amount is printed at x = 87 + ylIcon width + 8, white for type 1
				// and yellow for other types.
				if (this.rowBitmaps[k] == null) {
					Bitmap bitmap = Bitmap.createBitmap(getWidth2(),
							this.frameBottom.getHeight()
									+ this.panel.getHeight() / 2,
							Bitmap.Config.ARGB_4444);
					Canvas canvas = new Canvas(bitmap);
					this.paint.setColor(-1319083);
					int i2 = Tools.getFontHeight(this.paint);
					StringBuilder countText = new StringBuilder(
							String.valueOf(LiveAndChallengeData
									.getLiveAwardCount(this.levels[k])));
					canvas
							.drawText(
									countText.toString(),
									(this.panel.getWidth() - Tools.measureText(
											this.paint, countText
													.toString())) / 2,
									i2 / 2 + this.panel.getHeight() / 2,
									this.paint);
					int i1 = i2 / 2 + (10 + this.owner.ybIcon.getHeight() / 2);
					for (int i4 = 0; i4 < this.rewardTable[k].length; i4++)
						if (this.rewardTable[k][i4][1] > 0) {
							if (this.rewardTable[k][i4][0] == 1)
								this.paint.setColor(-1);
							else
								this.paint.setColor(-256);
							canvas
									.drawText(
											new StringBuilder(
													String.valueOf(
															this.rewardTable[k][i4][1]))
													.toString(),
											87 + this.owner.ylIcon
													.getWidth() + 8, i1,
											this.paint);
							// The text y advances by that type's icon height plus 4, matching the
							// icon stacking below; types outside 1 to 6 do not advance it.
							if (this.rewardTable[k][i4][0] == 1)
								i1 += 4 + this.owner.ylIcon.getHeight();
							else if (this.rewardTable[k][i4][0] == 2)
								i1 += 4 + this.owner.pcIcon.getHeight();
							else if (this.rewardTable[k][i4][0] == 3)
								i1 += 4 + this.owner.ybIcon.getHeight();
							else if (this.rewardTable[k][i4][0] == 4)
								i1 += 4 + this.owner.yuelIcon.getHeight();
							else if (this.rewardTable[k][i4][0] == 5)
								i1 += 4 + this.owner.tlIcon.getHeight();
							else if (this.rewardTable[k][i4][0] == 6)
								i1 += 4 + this.owner.swIcon.getHeight();
						}
					this.rowBitmaps[k] = new Texture2D(bitmap);
				}
				// Icons are drawn every frame from getIconByType at x + 87, starting 10 pixels
				// below the entry top; a null icon is skipped without advancing.
				for (int i1 = 0; i1 < this.rewardTable[k].length; i1++)
					if (this.rewardTable[k][i1][1] > 0) {
						Texture2D icon = this.owner.getIconByType(this.rewardTable[k][i1][0]);
						if (icon != null) {
							icon.draw(gl, i + 87, l, 20);
							l += 4 + icon.getHeight();
						}
					}
				if (this.rowBitmaps[k] != null)
					this.rowBitmaps[k].draw(gl, i, j, 20);
				if (this.buttons[k] != null) {
					// The button is refreshed from the award state on every frame, so a state
					// change shows on the next draw. State 2 hides it and draws claimedLabel
					// centred where the button would be.
					if (LiveAndChallengeData.getLiveAwardState(this.levels[k]) == 2) {
						this.buttons[k].setVisible(false);
						if (this.owner.claimedLabel != null)
							this.owner.claimedLabel
									.draw(gl,
											i
													+ 15
													+ this.panel.getWidth()
													+ (this.frameTop.getWidth() - this.owner.buttonImage
															.getWidth()) / 2
													+ this.owner.buttonImage
															.getWidth() / 2, j
													+ this.frameTop.getHeight()
													- this.owner.buttonImage
															.getHeight()
													- 10
													+ this.owner.buttonImage
															.getHeight() / 2, 3);
					} else {
						// State 1 gets the normal images and any other state the scaled ones.
						if (LiveAndChallengeData.getLiveAwardState(this.levels[k]) == 1) {
							this.buttons[k]
									.setNormalBackground(this.owner.buttonImage);
							this.buttons[k]
									.setFocusBackground(this.owner.buttonPressImage);
						} else {
							this.buttons[k]
									.setNormalBackground(this.owner.buttonScaledImage);
							this.buttons[k]
									.setFocusBackground(this.owner.buttonPressScaledImage);
						}
						this.buttons[k].setVisible(true);
						// The button is centred horizontally in frameTop and sits 10 pixels above
						// frameTop's bottom edge.
						this.buttons[k].setPosition(i
								+ 15
								+ this.panel.getWidth()
								+ (this.frameTop.getWidth() - this.owner.buttonImage
										.getWidth()) / 2,
								j
										+ this.frameTop.getHeight()
										- this.owner.buttonImage.getHeight()
										- 10);
						this.buttons[k].draw(gl);
					}
				}
			}
			// The step between entries overlaps them by 8 pixels and matches the height set in the
			// constructor.
			j += this.panel.getHeight() / 2
					+ this.frameBottom.getHeight() - 8;
			k++;
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean bool = false;
		if (isShown() && (this.owner.progressList != null)) {
			if (this.owner.progressList.getChildCount() < 10) {
				if (this.buttons != null) {
					for (int m = 0; m < this.buttons.length; m++) {
						if ((this.buttons[m] != null) && (this.buttons[m].isShown())
								&& (this.buttons[m].onTouchEvent2(event)))
							return true;
					}
				}
			} else if (this.buttons != null) {
				for (int k = 0; k < this.buttons.length; k++) {
					if ((this.buttons[k] != null) && (this.buttons[k].isShown())
							&& (this.buttons[k].onTouchEvent2(event))) {
						if (this.buttons[k].hasFocus())
							this.buttons[k].setPressed(false);
						return true;
					}
				}
			}
			bool = true;
		}
		return bool;
	}

	@Override
	public void recycle() {
	}
}
