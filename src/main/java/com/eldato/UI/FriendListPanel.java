/*
 * Rows draws and hit-tests friends from one shared array, visible, which refreshVisible rebuilds
 * from GameData.partnerList. Rows.getHeight2 is the only caller of refreshVisible, so draw and
 * touch read whatever the last height query left. A tap's y maps to an index into visible using
 * the same rowHeight as drawing. The hit is stored in selected, which hasSelection and getSelected
 * report.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * The chat screen's friend list: one row per entry of GameData.partnerList (gender icon, name,
 * level), online friends first. A tap selects the friend and reaches the list's click listener,
 * where ChatRoomView opens its friend menu. With onlineOnly only online friends are shown.
 */
class FriendListPanel extends ItemList {
	static final int lineGap = 5;
	boolean onlineOnly;
	Partner selected;
	Partner[] visible;
	final Rows rows;

	public FriendListPanel(Context context) {
		super(context);
		this.rows = new Rows(this, context);
		addChild(this.rows);
	}

	public void setOnlineOnly(boolean onlineOnly) {
		this.onlineOnly = onlineOnly;
	}

	public boolean hasSelection() {
		return this.selected != null;
	}

	public Partner getSelected() {
		return this.selected;
	}

	/**
	 * Rebuilds visible from GameData.partnerList: online friends, then (unless onlineOnly) the
	 * offline ones, each group in list order.
	 */
	void refreshVisible() {
		Partner[] friends = GameData.getInstance().partnerList;
		Partner[] result = null;
		// Pass 0 takes partners whose isVisible() is true and pass 1 takes the rest. result stays
		// null when partnerList is null or nothing matches.
		for (int pass = 0; friends != null && pass < 2; pass++) {
			if (pass == 1 && this.onlineOnly) {
				break;
			}
			for (int i = 0; i < friends.length; i++) {
				if (friends[i] != null && friends[i].isVisible() == (pass == 0)) {
					result = Partner.addIfAbsent(result, friends[i]);
				}
			}
		}
		this.visible = result;
	}

	/**
	 * The rows widget inside the scroll list; its height, which the list asks before each draw,
	 * rebuilds the shown friends and grows with their number.
	 */
	static class Rows extends Widget {
		final FriendListPanel panel;
		final Paint paint = Tools.createDefaultPaint();
		Texture2D manIcon;
		Texture2D womanIcon;
		Texture2D manIconGray;
		Texture2D womanIconGray;

		Rows(FriendListPanel panel, Context context) {
			super(context);
			this.panel = panel;
			this.paint.setTextSize(17.0f);
			this.paint.setColor(0xff000000);
		}

		/**
		 * Draw, touch and getHeight2 all use this height. A 20 px font gives 25 px rows.
		 */
		int rowHeight() {
			return Tools.getFontHeight(this.paint) + lineGap;
		}

		@Override
		public void draw(GL10 gl) {
			// The textures load on the first draw. The grey variants pass the extra true flag.
			if (this.manIcon == null) {
				this.manIcon = ResourcePool.getTexture("/ui/icon_man.png", 2);
				this.manIconGray = ResourcePool.getTexture("/ui/icon_man.png", 2, true);
				this.womanIcon = ResourcePool.getTexture("/ui/icon_woman.png", 2);
				this.womanIconGray = ResourcePool.getTexture("/ui/icon_woman.png", 2, true);
			}
			int h = rowHeight();
			for (int i = 0; this.panel.visible != null && i < this.panel.visible.length; i++) {
				Partner friend = this.panel.visible[i];
				int y = getY() + h * i;
				// A row outside the panel is skipped, but y still comes from i, so drawn positions
				// match the rows that touch computes.
				if (!Tools.rectIntersects(getX(), y, this.panel.getWidth2(), h, this.panel.getX(), this.panel.getY(), this.panel.getWidth2(),
						this.panel.getHeight2())) {
					continue;
				}
				if (friend == this.panel.selected) {
					GlDrawer.getInstance(gl).drawRect(gl, this.panel.getX(), y - 2, this.panel.getWidth2(), h, 1593835520, true);
				}
				Texture2D icon;
				// Any value other than ChatRoomView.sexFemale gets the man icon. Either icon is
				// grey while isVisible() is false.
				if (friend.getStars() == ChatRoomView.sexFemale) {
					icon = friend.isVisible() ? this.womanIcon : this.womanIconGray;
				} else {
					icon = friend.isVisible() ? this.manIcon : this.manIconGray;
				}
				icon.draw(gl, getX(), y, 20);
				GlDrawer.getInstance(gl).drawText5(gl, friend.getName(), getX() + icon.getWidth() + 2, y + 2, 20, this.paint);
				GlDrawer.getInstance(gl).drawText5(gl, friend.getLevel() + "\u7ea7", getX() + getWidth2() - 7, y + 2, 24, this.paint);
			}
		}

		@Override
		public boolean onTouchEvent2(MotionEvent event) {
			// An up inside the panel with press distance under 10 counts as a tap. It clears
			// selected first, so a tap below the last row leaves nothing selected.
			if (event.getAction() == MotionEvent.ACTION_UP && this.panel.getPressDistance() < 10
					&& Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, this.panel.getX(), this.panel.getY(), this.panel.getWidth2(),
							this.panel.getHeight2())) {
				this.panel.selected = null;
				// Example: with 25 px rows, a tap 60 px below getY() gives row 2.
				int row = ((int) event.getY() - getY()) / rowHeight();
				if (this.panel.visible != null && row >= 0 && row < this.panel.visible.length) {
					this.panel.selected = this.panel.visible[row];
				}
			}
			// The event is never consumed here, even after a selection.
			return false;
		}

		@Override
		public int getWidth2() {
			return this.panel.getWidth2();
		}

		@Override
		public int getHeight2() {
			this.panel.refreshVisible();
			// Height is row count times rowHeight, so 8 friends at 25 px give 200. It is 0 when
			// visible is null.
			return this.panel.visible == null ? 0 : rowHeight() * this.panel.visible.length;
		}

		@Override
		public void recycle() {
		}

		@Override
		public void close() {
		}
	}
}
