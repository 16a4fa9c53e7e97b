/*
 * Draws one row of the faction list and selects it on tap. Rows stack by index modulo pageSize
 * below a 56-pixel top margin that draw and the hit test share, and the selected row switches to
 * the panel's apply background. The first three rows of page 1 get star icons and their own text
 * colour. A faction the player has already applied to gets a marker.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class SlotView extends Widget{
	final FactionPanel panel;
	
	com.eldato.XianMo_OL.Faction info = null;
	
	/**
	 * Copied from panel.selfRankOpen at construction, so later changes to that flag don't affect
	 * existing rows.
	 */
	boolean highlighted = false;

	int index = 0;

	public SlotView(FactionPanel panel, Context context,com.eldato.XianMo_OL.Faction info, int index) {
		super(context);
		this.panel = panel;
		this.info = info;
		this.index = index;
		this.highlighted = panel.selfRankOpen;
		setSize(panel.bgMember.getWidth(), panel.bgMember.getHeight());
	}

	@Override
	public void close() {
		
	}

	@Override
	public void draw(GL10 gl) {
		int startX = getX() + 27;
		int startY = getY() + 56;
		// Text baseline at the vertical middle of the row's own height, before the per-row offset
		// is added.
		int y = startY + getHeight2()/2;
		
		if (panel.selectedIndex == this.index) {
			// 选中行高亮
			panel.bgApply.draw(gl, startX, startY + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 20);
		}else { // 正常行
			panel.bgMember.draw(gl, startX, startY + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 20);
		}
		// Top-three styling applies only on page 1 and only to indices 0 to 2.
		if (this.index < 3 && panel.curPage == 1) {
			if (!highlighted) {
				panel.paint.setColor(0xFF000000);
				if (this.index == 0) {
					panel.starIcon1.draw(gl, startX + 31, y+this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3);
				}else if (this.index == 1) {
					panel.starIcon2.draw(gl, startX + 31, y+this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3);
				} else if (this.index == 2) {
					panel.starIcon3.draw(gl, startX + 31, y+this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3);
				}
				// Rank number is (curPage - 1) * pageSize + index + 1; page 1 with index 2 gives
				// 3.
				GlDrawer.getInstance(gl).drawText5(gl, (panel.curPage - 1)*panel.pageSize + this.index + 1 + "",startX + 31, y+this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
			}else {
				// When highlighted, the top-three rows show selfContribution instead of a star and
				// rank.
				GlDrawer.getInstance(gl).drawText5(gl, panel.selfContribution+"",startX + 31, y+this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
			}
			panel.paint.setColor(0xFFFFFFFF);
		}else {
			// With page 2, pageSize 10 and index 3 this gives rank 14.
			GlDrawer.getInstance(gl).drawText5(gl, (panel.curPage - 1)*panel.pageSize + this.index + 1 + "",startX + 31, y+this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
		}
		if (this.index < 3 && panel.curPage == 1) {
			// Same condition as above; this colour covers the name, leader, level and member-count
			// columns until the reset below.
			panel.paint.setColor(0xFFC8AC0D);
		}
		// 帮派名字
		GlDrawer.getInstance(gl).drawText5(gl, info.name, startX + 108, y+this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
		// 帮主名字
		GlDrawer.getInstance(gl).drawText5(gl, info.leaderName, startX + 210, y+this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
		// 帮派等级
		GlDrawer.getInstance(gl).drawText5(gl, info.level + "", startX + 271, y+this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
		// 帮派人数
		GlDrawer.getInstance(gl).drawText5(gl, info.getMemberCount() + "/"+ info.getMaxMembers(), startX + 328, y+this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 6, panel.paint);
		
		// Reset before the marker and for the next row, since the paint is shared with the panel.
		panel.paint.setColor(0xFFFFFFFF);
		// 已申请的帮派标记
		if (GameData.getInstance().roles[GameData.roleIndex].applyIds != null && GameData.getInstance().roles[GameData.roleIndex].applyIds.length > 0) {
			for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].applyIds.length; i++) {
				if (GameData.getInstance().roles[GameData.roleIndex].applyIds[i] == info.factionId) {
					// Drawn for each matching entry, so the marker appears whenever applyIds
					// contains this faction's id.
					panel.bgOff.draw(gl, startX + 390 , this.index%panel.pageSize*(panel.bgMember.getHeight()+3) + y, 6);
				}
			}
		}
	}

	@Override
	public void recycle() {}
	
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		// Only the release is checked and no press is tracked, so a drag that ends on a row still
		// selects it.
		case MotionEvent.ACTION_UP:
			int x = (int)event.getX();
			int y = (int)event.getY();
			if (getX() <= x && getX() + getWidth2() >= x 
					&& getY() + (this.index%panel.pageSize)*(panel.bgMember.getHeight()+3) + 56 <= y 
					&& getY() + getHeight2() + (this.index%panel.pageSize)*(panel.bgMember.getHeight()+3) + 56>= y ) {
				panel.cardDirty = true;
				panel.selectedIndex = this.index;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return false;
	}
}
