/*
 * Draws and handles one member row of the faction panel, with columns and controls that depend on
 * panel.viewState. Rows are stacked by index modulo pageSize, so every draw and hit test adds the
 * same per-row offset. The constructor lets the panel set up the row's controls, registers the
 * checkbox for rows on the first page and may add a kick button. In viewState 4 touches go to that
 * button or checkbox first; otherwise a press and release on the row selects it and opens the
 * member menu.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class MemberRowView2 extends Widget{
	/**
	 * This class never assigns it; it is first read right after panel.initMemberButtons(this)
	 * runs.
	 */
	ComboBox checkBox;
	
	final FactionPanel panel;
	com.eldato.XianMo_OL.FarmStatus member = null;
	int index = 0;
	/**
	 * Set on ACTION_DOWN inside the row; ACTION_UP selects only when it matches, so a press that
	 * started on another row does nothing.
	 */
	int pressedIndex = -1;
	Button2 actionButton;

	public MemberRowView2(FactionPanel panel, Context context, com.eldato.XianMo_OL.FarmStatus member, int index) {
		super(context);
		this.panel = panel;
		this.member = member;
		this.index = index;
		
		panel.initMemberButtons(this);

		// Only indices below the smaller of memberViews.length and pageSize register their
		// checkbox: with pageSize 8 and 5 views that is 0 to 4, with 20 views 0 to 7.
		if (index < (panel.memberViews.length > panel.pageSize ? panel.pageSize : panel.memberViews.length)) {
			if (panel.effectManager != null && checkBox != null) {
				panel.effectManager.addView(checkBox);
				// The contains check keeps a checkbox from being added twice to selectedMembers.
				if (panel.selectedMembers != null && !panel.selectedMembers.contains(checkBox)) {
					panel.selectedMembers.add(checkBox);
				}
			}
		}
		
		// 不能自己踢自己
		if (panel.viewState != 7 && member.rank != 2
				&& (GameData.getInstance().roles[GameData.roleIndex].factionRole != 1 
				|| GameData.getInstance().roles[GameData.roleIndex].roleId != member.id)
				&& actionButton == null) {
			// Reached when viewState is not 7, the member is not rank 2, and the viewer is not a
			// factionRole 1 on their own row; the listener carries this row's member and index.
			actionButton = new Button2(getContext());
			actionButton.setFocusBackground(panel.btnReturnSsPressed);
			actionButton.setNormalBackground(panel.btnReturnSs);
			actionButton.setClickListener(new KickClickListener(this, member, index));
		}

		if (panel.bgMember != null) {
			setSize(panel.bgMember.getWidth(), panel.bgMember.getHeight());
		}
	}

	@Override
	public void draw(GL10 gl) {
		int x = getX() + 27;
		int y = getY() + 78;
		
		int mid = panel.bgMember.getHeight()/2;

		// Per-row offset is (index % pageSize) * (background height + 3): with pageSize 8, index
		// 10 and height 40 it is 2 * 43 = 86 pixels.
		panel.bgMember.draw(gl, x, y + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 20);
		// 未上线，要暗污
		if (panel.viewState != 5 && panel.viewState != 7 && !member.online) {
			// Dimming applies only outside viewStates 5 and 7, where offline members keep the
			// normal colour.
			panel.paint.setColor(0xFFA9A8A7);
		}
		if (panel.viewState == 5 || panel.viewState == 7) {
			// member.total picks a rank icon one-based: total 1 uses rankIcons[0], and 0 or less
			// draws only the name.
			if (member.total > 0 && panel.rankIcons[member.total - 1] != null) {
				panel.rankIcons[member.total - 1].draw(gl, x + 10, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 6);
				GlDrawer.getInstance(gl).drawText5(gl, member.name, x + 80, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
			} else {
				GlDrawer.getInstance(gl).drawText5(gl, member.name, x + 80, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
			}
			GlDrawer.getInstance(gl).drawText5(gl, member.level + "",x + 174, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
		} else {
			if (member.total > 0 && panel.rankIcons[member.total - 1] != null) {
				panel.rankIcons[member.total - 1].draw(gl, x + 5, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 6);
				GlDrawer.getInstance(gl).drawText5(gl, member.name, x + 30, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 6, panel.paint);
			} else {
				GlDrawer.getInstance(gl).drawText5(gl, member.name, x + 50, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
			}
			GlDrawer.getInstance(gl).drawText5(gl, member.level + "",x + 126, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
		}

		String job = "";
		if (member.rank == 0) {
			job = "帮众";
		} else if (member.rank == 1) {
			job = "副帮主";
		} else if (member.rank == 2) {
			job = "帮主";
		}
		// && binds tighter than ||, so this means viewState 2, or viewState 4 with a viewer of
		// factionRole 1.
		if (panel.viewState == 2 || panel.viewState == 4 && GameData.getInstance().roles[GameData.roleIndex].factionRole == 1) {
			GlDrawer.getInstance(gl).drawText5(gl, job, x + 189, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
			GlDrawer.getInstance(gl).drawText5(gl, member.kind + "", x + 263, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
		}else{
			if (panel.viewState == 5 || panel.viewState == 7) {
				GlDrawer.getInstance(gl).drawText5(gl, job, x + 270, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
				GlDrawer.getInstance(gl).drawText5(gl, member.kind + "", x + 355, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
			} 
		}
		
		if (panel.viewState == 4 ) {
			// 判断是否是帮主
			if (GameData.getInstance().roles[GameData.roleIndex].factionRole == 2) {
				// A factionRole 2 viewer gets the checkbox at the job column, or the plain label
				// when no checkbox was set up.
				if (checkBox != null) {
					checkBox.setPosition(x + 159, y - 16 + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3));
					checkBox.draw(gl);
				} else {
					GlDrawer.getInstance(gl).drawText5(gl, "帮主", x + 189,
							y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
				}
			}
			GlDrawer.getInstance(gl).drawText5(gl, member.kind + "", x + 263, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
			// 不能自己踢自己
			if (actionButton != null) {
				// Right-aligned 8 pixels inside the background, a quarter row down plus the same
				// per-row offset.
				actionButton.setPosition(x + panel.bgMember.getWidth() - actionButton.getWidth2() - 8, y + mid/2 + this.index%panel.pageSize*(panel.bgMember.getHeight()+3));
				actionButton.draw(gl);
			}
		}
		if (panel.viewState != 5 && panel.viewState != 7) {
			GlDrawer.getInstance(gl).drawText5(gl, member.points + "", x + 336, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
			
			String lastSeen = "";
			if (member.online) {
				lastSeen = "在线";
			} else {
				lastSeen = CommonUtils.formatTimeAgo(GameData.getServerTime() - member.time);
			}
			GlDrawer.getInstance(gl).drawText5(gl, lastSeen, x + 404, y + mid + this.index%panel.pageSize*(panel.bgMember.getHeight()+3), 3, panel.paint);
		}
		// Reset because the paint is shared with the panel; otherwise the offline colour would
		// leak into later drawing.
		panel.paint.setColor(0xFFFFFFFF);
	}

	@Override
	public void recycle() {}
	
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean result = false;
		int x = (int)event.getX();
		int y = (int)event.getY();
		// In viewState 4 the kick button and then the checkbox get the touch before the row
		// itself.
		if (panel.viewState == 4) {
			// 不能自己踢自己
			if (actionButton != null && actionButton.onTouchEvent2(event)) {
				result = true;
			} else if (checkBox != null && checkBox.onTouchEvent2(event)) {
				// Opening one checkbox collapses every other registered one, so only the touched
				// one may stay expanded.
				if (panel.selectedMembers != null) {
					for (int i = 0; i < panel.selectedMembers.size(); i++) {
						if (panel.selectedMembers.get(i) != checkBox) {
							panel.selectedMembers.get(i).setExpanded(false);
						}
					}
				}
				result = true;
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The right 40 pixels are excluded here, leaving that strip to the kick
					// button; the vertical range uses the same 78-pixel top and per-row offset as
					// draw.
					if (getX() <= x && getX() + getWidth2() - 40 >= x 
							&& getY() + (this.index%panel.pageSize)*(panel.bgMember.getHeight()+3) + 78 <= y 
							&& getY() + getHeight2() + (this.index%panel.pageSize)*(panel.bgMember.getHeight()+3) + 78 >= y ) {
						pressedIndex = this.index;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (getX() <= x && getX() + getWidth2() - 40 >= x 
							&& getY() + (this.index%panel.pageSize)*(panel.bgMember.getHeight()+3) + 78 <= y 
							&& getY() + getHeight2() + (this.index%panel.pageSize)*(panel.bgMember.getHeight()+3) + 78 >= y 
							&& pressedIndex == this.index) {
						panel.selectedIndex = this.index;
						// Tapping your own row selects it but does not open the member menu.
						if (panel.memberViews[panel.selectedIndex].member.id != GameData.getInstance().roles[GameData.roleIndex].roleId) {
							panel.memberMenuOpen = true;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
			}
		} else {
			// Outside viewState 4 the full row width is tappable.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getX() <= x && getX() + getWidth2() >= x 
						&& getY() + (this.index%panel.pageSize)*(panel.bgMember.getHeight()+3) + 78 <= y 
						&& getY() + getHeight2() + (this.index%panel.pageSize)*(panel.bgMember.getHeight()+3) + 78 >= y ) {
					pressedIndex = this.index;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (getX() <= x && getX() + getWidth2() >= x 
						&& getY() + (this.index%panel.pageSize)*(panel.bgMember.getHeight()+3) + 78 <= y 
						&& getY() + getHeight2() + (this.index%panel.pageSize)*(panel.bgMember.getHeight()+3) + 78 >= y 
						&& pressedIndex == this.index) {
					panel.selectedIndex = this.index;
					if (panel.memberViews[panel.selectedIndex].member.id != GameData.getInstance().roles[GameData.roleIndex].roleId) {
						panel.memberMenuOpen = true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}
		}
		// Row taps return false; only a handled button or checkbox touch returns true.
		return result;
	}

	@Override
	public void close() {
		
	}
}
