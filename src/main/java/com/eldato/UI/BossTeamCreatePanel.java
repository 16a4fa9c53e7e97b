/*
 * A widget that shows one boss-team entry on the guild activity screen: a background image, an
 * icon drawn at its right edge, the boss name with its minimum level, a list of reward lines, and
 * a create button. The constructor sizes the widget from the two textures and builds the button. A
 * click on the button goes to a CreateTeamHandler that holds the same name, team number and level.
 * draw paints nothing unless both textures exist, and it always returns the owner's shared text
 * paint to size 14 at the end. A touch inside the bounds is passed to the button and consumed; a
 * touch outside only clears the button's pressed state.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class BossTeamCreatePanel extends Widget {
	public BossTeamCreatePanel(GuildActivityScreen screen, Context context, String text, Texture2D backgroundImage,
			Texture2D family, int teamNo, int minLevel, int[][] attributes) {
		super(context);

		this.owner = screen;
		this.bossName = text;
		this.groupNo = teamNo;
		this.minLevel = minLevel;
		this.statLines = attributes;
		this.bgImage = backgroundImage;
		this.iconImage = family;

		DebugLog.logVerbose("", this.bgImage + " " + iconImage);
		// The width is half the background's width plus the full icon width, and the height is the
		// icon's height. For example, a background 400 wide and an icon 120 wide give a width of
		// 320. If either texture is null, no size is set.
		if ((this.bgImage != null) && (this.iconImage != null)) {
			this.setSize(this.bgImage.getWidth() / 2 + this.iconImage.getWidth(), this.iconImage.getHeight());
		}
		if (this.createButton == null) {
			// The same factionBattle flag picks the button textures here and, in
			// CreateTeamHandler, decides whether the create request is sent at all.
			if (GameData.getInstance().roles[GameData.roleIndex].factionBattle) {
				this.createButton = CommonUtils.createLabelAt(context, this.createButton, "创建", this.owner.btnNormal,
						this.owner.btnPressed);
			} else {
				this.createButton = CommonUtils.createLabelAt(context, this.createButton, "创建", this.owner.btnTiledNormal,
						this.owner.btnTiledPressed);
			}

			this.createButton.setClickListener(new CreateTeamHandler(this, text, teamNo, minLevel));
		}
	}

	@Override
	public void recycle() {
	}

	@Override
	public void draw(GL10 gl) {
		// The text paint belongs to the owner screen and is shared, so size 15 applies only while
		// this widget draws.
		this.owner.textPaint.setTextSize(15.0F);

		if ((this.iconImage != null) && (this.bgImage != null)) {
			this.iconImage.draw(gl, this.getX() + this.getWidth2(), this.getY(), 24);
			this.bgImage.draw(gl, this.getX(), this.getY(), 20);

			this.owner.textPaint.setColor(-1);

			this.owner.fontRenderer
					.drawText5(gl, this.bossName + " " + this.minLevel + "级", this.getX() + this.bgImage.getWidth() / 2,
							this.getY() + this.getHeight2() - 10, 33, this.owner.textPaint);

			// Reward lines start 6 pixels below the top. Each line moves down by the font height
			// plus 2.
			int y = this.getY() + 6;
			this.owner.textPaint.setColor(-991443);
			// Each row is a pair: a type code in [0] and an amount in [1]. Codes 1, 2 and 3 choose
			// their own labels, and any other code falls to the last label. A null statLines draws
			// no lines.
			for (int i = 0; (this.statLines != null) && (i < this.statLines.length); i++) {
				if (this.statLines[i][0] == 1) {
					this.owner.fontRenderer.drawText5(gl, "功勋 " + this.statLines[i][1], this.getX() + this.getWidth2()
							- 107, y, 20, this.owner.textPaint);
					y += Tools.getFontHeight(this.owner.textPaint) + 2;
				} else if (this.statLines[i][0] == 2) {
					this.owner.fontRenderer.drawText5(gl, "声望 " + this.statLines[i][1], this.getX() + this.getWidth2()
							- 107, y, 20, this.owner.textPaint);
					y += Tools.getFontHeight(this.owner.textPaint) + 2;
				} else if (this.statLines[i][0] == 3) {
					this.owner.fontRenderer.drawText5(gl, "铜钱 " + this.statLines[i][1], this.getX() + this.getWidth2()
							- 107, y, 20, this.owner.textPaint);
					y += Tools.getFontHeight(this.owner.textPaint) + 2;
				} else {
					this.owner.fontRenderer.drawText5(gl, "阅历 " + this.statLines[i][1], this.getX() + this.getWidth2()
							- 107, y, 20, this.owner.textPaint);
					y += Tools.getFontHeight(this.owner.textPaint) + 2;
				}
			}

			if (this.createButton != null) {
				// The button's right edge sits 20 pixels inside the widget's right edge, and its
				// top is 62 pixels below the widget's top. The position is recomputed on every
				// frame.
				this.createButton.setPosition(this.getX() + this.getWidth2() - 20 - this.createButton.getWidth2(), this
						.getY() + 62);
				this.createButton.draw(gl);
			}
		}
		this.owner.textPaint.setTextSize(14.0F);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent evt) {
		if (this.isShown()) {
			// The touch point is tested as a zero-size rectangle against the widget's bounds.
			if (!Tools.rectIntersects((int) evt.getX(), (int) evt.getY(), 0, 0, this.getX(), this.getY(),
					this.getWidth2(), this.getHeight2())) {
				if (this.createButton != null) {
					this.createButton.setPressed(false);
				}
			} else {
				// The button's return value is ignored, so every touch inside the bounds is
				// consumed.
				if ((this.createButton != null) && (this.createButton.onTouchEvent2(evt)))
					;
				return true;
			}
		}
		return false;
	}

	@Override
	public void close() {
	}

	final GuildActivityScreen owner;

	private String bossName;
	private int groupNo;
	private int minLevel;
	private Texture2D iconImage;
	private Texture2D bgImage;
	private int[][] statLines;
	private Button2 createButton;
}
