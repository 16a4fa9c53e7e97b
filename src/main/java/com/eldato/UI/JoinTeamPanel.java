/*
 * A widget showing one existing team in the team list. It draws a background, the leader's head
 * and name, the unit name with its level requirement, reward lines, and either the join button or
 * a full label. A member count over 2 appears at the top right. The constructor loads the leader's
 * head, finds the reward lines by matching mission.growth in Faction.teamIds, and picks the
 * button's textures from seatCount. A touch inside the bounds goes to the button when it is shown
 * and is always consumed.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.PlotInfo;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class JoinTeamPanel extends Widget {
	public JoinTeamPanel(GuildActivityScreen screen, Context context, PlotInfo mission, Texture2D backgroundImage,
			Paint textPaint, int maxLevel) {
		super(context);

		this.owner = screen;
		this.guildTeam = mission;
		this.bgImage = backgroundImage;
		this.paint = textPaint;
		// With a null mission there is no head and no reward lines, and seatCount stays 1. draw
		// then paints nothing but still sets the text size.
		if (mission != null) {
			this.leaderIcon = Partner2.loadRoleHead(mission.type, maxLevel);
			// A positive plotIndex counts a second seat, so seatCount ends at either 1 or 2.
			if (mission.plotIndex > 0) {
				this.seatCount += 1;
			}
			DebugLog.logVerbose("帮派活动", 
					"lead = " + mission.cropId + " m1 = " + mission.plotIndex + "leadnum = " + mission.type
							+ "mnum = " + mission.slotIndex);

			// Index i of teamIds pairs with row i of teamRanges, and the first match wins. When no
			// id matches, statLines stays null and no reward lines are drawn.
			for (int i = 0; (Faction.teamRanges != null) && (i < Faction.teamRanges.length); i++) {
				if (mission.growth == Faction.teamIds[i]) {
					this.statLines = Faction.teamRanges[i];
					break;
				}
			}
		}
		if (backgroundImage != null) {
			this.setSize(backgroundImage.getWidth(), backgroundImage.getHeight());
		}
		if (this.joinButton == null) {
			this.joinButton = CommonUtils.createLabelAt(this.getContext(), this.joinButton, "加入", this.owner.btnNormal,
					this.owner.btnPressed);

			// A team with two seats switches the button to the tiled textures.
			if (this.seatCount >= 2) {
				this.joinButton.setNormalBackground(this.owner.btnTiledNormal);
				this.joinButton.setFocusBackground(this.owner.btnTiledPressed);
			}
			this.joinButton.setClickListener(new JoinTeamHandler(this, mission));
		}
	}

	@Override
	public void recycle() {
	}

	@Override
	public void draw(GL10 gl) {
		// The paint is set to size 15 only while this widget draws and is returned to 14 at the
		// end.
		this.paint.setTextSize(15.0F);

		if ((this.bgImage != null) && (this.guildTeam != null)) {
			this.bgImage.draw(gl, this.getX(), this.getY(), 20);

			this.paint.setColor(-1);

			if (this.leaderIcon != null) {
				this.leaderIcon.draw(gl, this.getX() + 10, this.getY() + 10, 20);

				// The leader's name goes 8 pixels below the head, at half the head's width from
				// the head's left edge.
				GlDrawer.getInstance(gl).drawText5(gl, this.guildTeam.cropName, this.getX() + 10 + this.leaderIcon.getWidth()
						/ 2, this.getY() + 10 + this.leaderIcon.getHeight() + 8, 17, this.paint);
			}
			GlDrawer.getInstance(gl).drawText5(gl, this.guildTeam.unitName + " " + this.guildTeam.yieldMin + "级",
					this.getX() + 130, this.getY() + 10, 20, this.paint);

			this.paint.setColor(-991443);

			// Reward lines form a column 130 pixels from the left edge, starting 34 pixels below
			// the top. Each line moves down by the font height plus 2.
			int x = this.getX() + 130;
			int y = this.getY() + 34;
			// Type codes 1, 2 and 3 choose their own labels, and any other code uses the last
			// label. The amount comes from [1].
			for (int i = 0; (this.statLines != null) && (i < this.statLines.length); i++) {
				if (this.statLines[i][0] == 1) {
					GlDrawer.getInstance(gl).drawText5(gl, "功勋 " + this.statLines[i][1], x, y, 20, this.paint);
					y += Tools.getFontHeight(this.paint) + 2;
				} else if (this.statLines[i][0] == 2) {
					GlDrawer.getInstance(gl).drawText5(gl, "声望 " + this.statLines[i][1], x, y, 20, this.paint);
					y += Tools.getFontHeight(this.paint) + 2;
				} else if (this.statLines[i][0] == 3) {
					GlDrawer.getInstance(gl).drawText5(gl, "铜钱 " + this.statLines[i][1], x, y, 20, this.paint);
					y += Tools.getFontHeight(this.paint) + 2;
				} else {
					GlDrawer.getInstance(gl).drawText5(gl, "阅历 " + this.statLines[i][1], x, y, 20, this.paint);
					y += Tools.getFontHeight(this.paint) + 2;
				}
			}
			if (this.joinButton != null) {
				// A hidden button is not drawn. Instead, the full text is placed at the center of
				// where the button would be, at x + 232 plus half the button's width.
				if (this.joinButton.isShown()) {
					this.joinButton.setPosition(this.getX() + 232, this.getY() + 44);
					this.joinButton.draw(gl);
				} else {
					GlDrawer
							.getInstance(gl)
							.drawText5(gl, "已满", this.getX() + 232 + this.joinButton.getWidth2() / 2,
									this.getY() + 44 + this.joinButton.getHeight2() / 2, 3, this.paint);
				}
			}

			this.paint.setColor(-1);

			// The member count is shown over a fixed 2; for example, one filled slot shows as 1/2.
			GlDrawer.getInstance(gl).drawText5(gl, this.guildTeam.countSlots() + "/2",
					this.getX() + this.getWidth2() - 28, this.getY() + 10, 24, this.paint);
		}
		this.paint.setTextSize(14.0F);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent evt) {
		if (this.isShown()) {
			if (!Tools.rectIntersects((int) evt.getX(), (int) evt.getY(), 0, 0, this.getX(), this.getY(),
					this.getWidth2(), this.getHeight2())) {
				if (this.joinButton != null) {
					this.joinButton.setPressed(false);
				}
			} else {
				// A hidden button gets no touches. The button's return value is ignored, and every
				// touch inside the bounds is consumed.
				if ((this.joinButton != null) && (this.joinButton.isShown()) && (this.joinButton.onTouchEvent2(evt)))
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

	/**
	 * This field starts at 1 and the constructor raises it to 2 when plotIndex is positive. It is
	 * read only to choose the button's textures.
	 */
	private int seatCount = 1;

	private PlotInfo guildTeam;

	private Texture2D bgImage;

	private Texture2D leaderIcon;

	private Button2 joinButton;

	private Paint paint;

	private int[][] statLines;
}
