/*
 * Draws one faction member row with an impeach button, taking layout images and the shared paint
 * from its FactionPanel. The constructor sizes the row to the panel's member background and wires
 * the button to an ImpeachClickListener bound to this row and member. draw lays out text columns
 * at fixed offsets and places the button each frame. Touches go only to the button.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class ImpeachRowView extends Widget{

	final FactionPanel panel;
	com.eldato.XianMo_OL.FarmStatus member = null;
	Button2 impeachButton;

	public ImpeachRowView(FactionPanel panel, Context context,com.eldato.XianMo_OL.FarmStatus member) {
		super(context);
		this.panel = panel;
		this.member = member;
		// setSize is skipped when the panel has no member background loaded.
		if (panel.bgMember != null) {
			setSize(panel.bgMember.getWidth(), panel.bgMember.getHeight());
		}
		if (impeachButton == null) {
			impeachButton = new Button2(getContext());
			impeachButton.setFocusBackground(panel.btnReturnSsPressed);
			impeachButton.setNormalBackground(panel.btnReturnSs);
			impeachButton.setClickListener(new ImpeachClickListener(this, member));
		}
	}

	@Override
	public void close() {

	}

	@Override
	public void draw(GL10 gl) {
		int x = getX() + 27;
		int y = getY() + 78;

		// Half the background height, added to y so every text column lines up vertically.
		int mid = panel.bgMember.getHeight()/2;

		panel.bgMember.draw(gl, x, y, 20);
		// 未上线，要暗污
		if (!member.online) {
			panel.paint.setColor(0xFFA9A8A7);
		}

		GlDrawer.getInstance(gl).drawText5(gl, member.name, x + 50, y + mid, 3, panel.paint);
		GlDrawer.getInstance(gl).drawText5(gl, member.level + "",x + 126, y + mid, 3, panel.paint);

		String job = "";
		if (member.rank == 0) {
			job = "帮众";
		} else if (member.rank == 1) {
			job = "副帮主";
		} else if (member.rank == 2) {
			job = "帮主";
		}
		GlDrawer.getInstance(gl).drawText5(gl, job, x + 189, y + mid, 3, panel.paint);

		GlDrawer.getInstance(gl).drawText5(gl, member.kind + "", x + 263, y + mid, 3, panel.paint);

		// 弹劾按钮
		if (impeachButton != null) {
			// Right-aligned 8 pixels inside the row background and a quarter of the row height
			// down, recomputed each frame so it follows the row's position.
			impeachButton.setPosition(x + panel.bgMember.getWidth() - impeachButton.getWidth2() - 8, y + mid/2);
			impeachButton.draw(gl);
		}

		GlDrawer.getInstance(gl).drawText5(gl, member.points + "", x + 336, y + mid, 3, panel.paint);

		String lastSeen = "";
		if (member.online) {
			lastSeen = "在线";
		} else {
			lastSeen = CommonUtils.formatTimeAgo(GameData.getServerTime() - member.time);
		}
		GlDrawer.getInstance(gl).drawText5(gl, lastSeen, x + 404, y + mid, 3, panel.paint);
		// The paint is shared with the panel, so the offline colour must be reset here or it would
		// tint whatever draws next.
		panel.paint.setColor(0xFFFFFFFF);
	}

	@Override
	public void recycle() {}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		return impeachButton != null && impeachButton.onTouchEvent2(event);
	}
}
