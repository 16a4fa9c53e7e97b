/*
 * Lists the friends who may help an escort inside the guard view's scrolling slot list, draws a
 * selection mark, name and level for each, and toggles selection on tap. draw, getHeight2 and
 * onTouchEvent2 each sort GameData's partnerList the same way and apply the same listing filter,
 * so that row positions in drawing, height and hit testing line up; a change to the filter belongs
 * in all three. The selection is the owner's slotIcons array, which draw also prunes of friends
 * that can no longer be listed.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class FriendSelectView extends Widget {

	/**
	 * Guard view whose paint, images, list geometry, limits and selected friends this widget reads
	 * and writes.
	 */
	final GuardFlowerView owner;
	
	public FriendSelectView(GuardFlowerView v, Context context) {
		super(context);
		owner = v;
	}

	@Override
	public void draw(GL10 gl) {
		// Counts listed rows only, so skipped friends leave no gap.
		int row_y = 0;

		owner.paint.setColor(0xFF000000);

		if (GameData.getInstance().partnerList == null) {
			return;
		}
		else {
			// Sorted in place before listing; the same call in getHeight2 and onTouchEvent2 keeps
			// the three row orders equal.
			Tools.shellSort(GameData.getInstance().partnerList, 1);
		}

		for (int i = 0; i < GameData.getInstance().partnerList.length; i++) {
			boolean eligible = true;
			// If any entry of guardPositions has 1 in its first column, a friend below the level
			// in guardPositions[0][1] is ineligible; with 30 there, a level 25 friend is skipped.
			if (owner.guardPositions != null) {
				for (int j = 0; j < owner.guardPositions.length; j++) {
					if (owner.guardPositions[j][0] == 1
							&& GameData.getInstance().partnerList[i] != null
							&& GameData.getInstance().partnerList[i].getLevel() < owner.guardPositions[0][1]) {
						eligible = false;
						break;
					}
				}
			}
			// A friend is listed only if present, visible, locked, eligible, not active and ranked
			// below helpLimit.
			if (GameData.getInstance().partnerList[i] == null
					|| !GameData.getInstance().partnerList[i].isVisible()
					|| GameData.getInstance().partnerList[i].isLocked() == false
					|| eligible == false
					|| GameData.getInstance().partnerList[i].isActive()
					|| GameData.getInstance().partnerList[i].getRank() >= owner.helpLimit) {
				// A friend that can no longer be listed is dropped from the selection
				for (int j = 0; owner.slotIcons != null
						&& GameData.getInstance().partnerList[i] != null
						&& j < owner.slotIcons.length; j++)
					if (owner.slotIcons[j].getId() == (GameData.getInstance().partnerList[i]
							.getId())) {
						// The array returned by removeElement replaces slotIcons; ids are matched
						// once, so the loop stops.
						owner.slotIcons = Partner.removeElement(owner.slotIcons,
								GameData.getInstance().partnerList[i]);
						break;
					}
			} else {
				Partner ti = GameData.getInstance().partnerList[i];
				if (ti == null)
					continue;

				int item_x = getX();
				int item_y = getY();

				// Each row is textLineHeight + slotPerRow pixels tall; with 20 and 4, row 3 starts
				// 72 pixels below the widget's top.
				item_y += row_y
						* (owner.textLineHeight + owner.slotPerRow);

				// Only rows inside the visible list area are drawn
				if (Tools.rectIntersects(getX(), item_y, owner.slotList
						.getWidth2(), Tools.getFontHeight(owner.paint),
						owner.slotList.getX(), owner.slotList.getY(),
						owner.slotList.getWidth2(), owner.slotList
								.getHeight2())) {
					boolean selected = false;
					if (owner.slotIcons != null)
						for (int j = 0; j < owner.slotIcons.length; j++)
							if (ti.getId() == owner.slotIcons[j]
									.getId()) {
								selected = true;
								break;
							}

					// Moves to the middle of the row before the mark and text are drawn.
					item_y += (owner.textLineHeight + owner.slotPerRow)
							/ 2;

					if (selected) {
						owner.optionSelectedImg.draw(gl, item_x,
								item_y, 6);
						// The name starts 3 pixels past whichever mark was drawn.
						item_x = owner.optionSelectedImg.getWidth()
								+ 3 + item_x;
					} else {
						owner.optionImg.draw(gl, item_x,
								item_y, 6);
						item_x = owner.optionImg.getWidth()
								+ 3 + item_x;
					}

					owner.paint.setColor(0xFF000000);

					GlDrawer.getInstance(gl).drawText5(gl, ti.getName(), item_x
							- 9, item_y, 6,
							owner.paint);

					// The level is drawn 111 pixels right of the mark's end, within the fixed
					// width from getWidth2.
					String str = "Lv." + ti.getLevel();

					GlDrawer.getInstance(gl).drawText5(gl, str, item_x
							+ 111, item_y, 10,
							owner.paint);
				}

				// Incremented for off-screen rows too, so rows below keep their positions.
				row_y++;
			}
		}

		// Keep only selected friends that are still online
		if (owner.slotIcons != null) {
			// Starts from null, so if no selected friend is visible slotIcons ends up null.
			Partner[] kept = null;
			for (int j = 0; owner.slotIcons != null
					&& j < owner.slotIcons.length; j++) {
				if (owner.slotIcons[j].isVisible())
					kept = Partner.addIfAbsent(kept, owner.slotIcons[j]);
			}
			owner.slotIcons = kept;
		}
	}

	@Override
	public int getHeight2() {
		// Height is listed rows times row height, or 0 with no friend list; 7 rows of 24 pixels
		// give 168.
		int i, j, y = 0;

		if (GameData.getInstance().partnerList == null)
			return 0;
		else {
			int row = 0;
			if (GameData.getInstance().partnerList != null) {
				Tools.shellSort(GameData.getInstance().partnerList, 1);

				row = 0;
				for (i = 0; i < GameData.getInstance().partnerList.length; i++) {
					boolean eligible = true;
					if (owner.guardPositions != null) {
						for (j = 0; j < owner.guardPositions.length; j++) {
							if (owner.guardPositions[j][0] == 1
									&& GameData.getInstance().partnerList[i].getLevel() < owner.guardPositions[0][1]) {
								eligible = false;
								break;
							}
						}
					}

					if (GameData.getInstance().partnerList[i] == null
							|| !GameData.getInstance().partnerList[i]
									.isVisible()
							|| GameData.getInstance().partnerList[i]
									.isLocked() == false
							|| eligible == false
							|| GameData.getInstance().partnerList[i]
									.isActive()
							|| GameData.getInstance().partnerList[i]
									.getRank() >= owner.helpLimit) {
						continue;
					}

					row++;
				}
			}

			y = row * (owner.textLineHeight + owner.slotPerRow);
		}
		
		return y;
	}

	@Override
	public int getWidth2() {
		// Fixed list width in pixels.
		return 140;
	}

	@Override
	public void recycle() {
		
	}

	@Override
	public void close() {
		
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Acts only on a release after a press that moved under 10 pixels inside the list, so
			// scroll drags do not toggle rows.
			if (owner.slotList.getPressDistance() < 10 && 
					Tools.rectIntersects((int)event.getX(), (int)event.getY(), 
							0, 0, owner.slotList.getX(),
							owner.slotList.getY(), 
							owner.slotList.getWidth2(), 
							owner.slotList.getHeight2())) {
				// Once both static fields are set, a friend has accepted and the selection can no
				// longer change.
				if (GuardFlowerView.bellOwnerText != null && GuardFlowerView.currentBellOwner != null) {
					DialogUtil.showMessage("提示", "已有好友同意协助护送，" +
							"不能再选择护送好友！", null);
				}
				else {
					if (GameData.getInstance().partnerList == null)
						return true;

					int row_y = 0;
					for (int i = 0; GameData.getInstance().partnerList != null
							&& i < GameData.getInstance().partnerList.length; i++) {
						boolean eligible = true;
						if (owner.guardPositions != null) {
							for (int j = 0; j < owner.guardPositions.length; j++) {
								if (owner.guardPositions[j][0] == 1
										&& GameData.getInstance().partnerList[i] != null
										&& GameData.getInstance().partnerList[i]
												.getLevel() < owner.guardPositions[0][1]) {
									eligible = false;
									break;
								}
							}
						}

						if (GameData.getInstance().partnerList[i] == null
								|| !GameData.getInstance().partnerList[i]
										.isVisible()
								|| GameData.getInstance().partnerList[i]
										.isLocked() == false || eligible == false
								|| GameData.getInstance().partnerList[i].isActive()
								|| GameData.getInstance().partnerList[i].getRank() >= owner.helpLimit) {
							continue;
						} else {
							int item_y = getY();
							int item_x = getX();

							item_y += row_y
									* (owner.textLineHeight + owner.slotPerRow);

							// A zero-size point is tested against the row's box, list-wide and one
							// row tall.
							if (Tools.rectIntersects((int) event.getX(),
									(int) event.getY(), 0, 0, item_x, item_y,
									owner.slotList.getWidth2(), owner.textLineHeight
											+ owner.slotPerRow)) {
								Partner ti = GameData.getInstance().partnerList[i];
								boolean selected = false;
								for (int j = 0; owner.slotIcons != null
										&& j < owner.slotIcons.length; j++)
									if (ti.getId() == owner.slotIcons[j]
											.getId()) {
										selected = true;
										break;
									}
								// Tapping a selected friend deselects it; otherwise it is added
								// only while fewer than helpLimit are selected.
								if (selected)
									owner.slotIcons = Partner
											.removeElement(owner.slotIcons, ti);
								else if (owner.slotIcons == null
										|| owner.slotIcons.length < owner.helpLimit) {
									int playerLvl = GameData.getInstance().roles[GameData.roleIndex].getLevel();
									// Ask before inviting a friend at least 5 levels below the player
									if (playerLvl - ti.getLevel() >= 5) {
										// The add is deferred to AddFriendConfirmCallback; a level
										// 40 player inviting a level 34 friend sees a gap of 6 and
										// this prompt.
										DialogUtil.showConfirm("邀请",
												"好友" + ti.getName() + "等级低于你"
														+ (playerLvl - ti.getLevel())
														+ "级|是否确定？",
														new AddFriendConfirmCallback(this, ti), null);
									} else {
										owner.slotIcons = Partner.addIfAbsent(
												owner.slotIcons, ti);
									}
								} else {
									DialogUtil.showMessage("提示", "最多只能选择5名好友！", null);
								}
								// Only the first row under the touch is handled.
								break;
							}
							row_y++;
						}
					}
				}
			}
		}
		
		// Every event is reported as consumed, even when nothing was hit.
		return true;
	}

}
