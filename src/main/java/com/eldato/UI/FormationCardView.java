/*
 * Draws one partner card in the formation screen's card list and turns touches on it into
 * drag-and-drop onto formation slots. All drag state lives on the shared FormationScreen: drawCard
 * records where each card was drawn in cardRects, touch down picks the card under the finger by
 * those rects, moves set dragImage and the follow point, and release hit-tests gridRects to pick a
 * target slot and send the change. Cards whose role is already in currentFormation are drawn
 * dimmed and are refused when dragged.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

final class FormationCardView extends Widget {
	final FormationScreen panel;

	private Partner2 card;
	/**
	 * Index into the screen's partnerIcons and cardRects; drawCard writes this card's drawn
	 * position into cardRects at this index.
	 */
	private int slotIndex;
	/**
	 * Icon sprite whose width and height also serve as the hit size for every card rect tested on
	 * touch down.
	 */
	private HelpButton cardSprite;

	public FormationCardView(FormationScreen screen, Context context, Partner2 inCard, int inIndex) {
		super(context);
		panel = screen;
		card = inCard;
		slotIndex = inIndex;
		cardSprite = new HelpButton(context);
		setSize(135, 87);
	}

	private void drawCard(GL10 gl, Partner2 inCard, int x, int y, int index) {
		if (inCard == null) {
			return;
		}
		panel.paint.setColor(Color.WHITE);
		panel.paint.setTextSize(14.0f);
		int width = getWidth2();
		int cardX = x + 5;
		cardSprite.setImage(panel.partnerIcons[index]);
		cardSprite.setPosition(cardX, y);
		cardSprite.draw(gl);
		// The row at index must already be allocated; onTouchEvent2 reads these coordinates to
		// find which card was pressed.
		panel.cardRects[index][0] = cardX;
		panel.cardRects[index][1] = y;
		int nameX = x + 3;
		int nameY = 5 + y + panel.partnerIcons[index].getHeight();
		int levelX = width + x - 20;
		// the main role is stored as 0 in the lineup
		int roleId = inCard.getRoleId() == panel.partners[0].getRoleId() ? 0 : inCard.getRoleId();
		if (FormationScreen.currentFormation.hasSlot(roleId)) {
			// already in the lineup: dimmed card with a mark
			panel.paint.setColor(-6450035);
			GlDrawer.getInstance(gl).drawText5(gl, inCard.name + "", nameX, nameY, 20, panel.paint);
			GlDrawer.getInstance(gl).drawRoundRect(gl, cardX + 3, y + 3, cardSprite.getWidth2() - 4, cardSprite.getHeight2() - 4, 6, 1342177280, true, 1, 9);
			GlDrawer.getInstance(gl).drawText5(gl, "Lv." + inCard.getLevel(), levelX, nameY, 24, panel.paint);
			// Places headerBg against the card's right edge and vertical middle as the in-lineup
			// mark.
			panel.headerBg.drawPart(gl, 0, 0, panel.headerBg.getWidth(), panel.headerBg.getHeight(), 0,
					cardSprite.getWidth2() + cardX - panel.headerBg.getWidth() / 2 - 5, y + cardSprite.getHeight2() / 2, 6, 255, 1.0d, 1.0d);
		} else {
			panel.paint.setColor(Color.WHITE);
			GlDrawer.getInstance(gl).drawText5(gl, inCard.name + "", nameX, nameY, 20, panel.paint);
			GlDrawer.getInstance(gl).drawText5(gl, "Lv." + inCard.getLevel(), levelX, nameY, 24, panel.paint);
		}
	}

	@Override
	public void draw(GL10 gl) {
		drawCard(gl, card, getX(), getY(), slotIndex);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// Any missing piece or a locked screen cancels the drag state on the screen and leaves the
		// event unconsumed.
		if (cardSprite == null || panel.cardRects == null || panel.dragLocked) {
			panel.dragImage = null;
			panel.dragging = false;
			panel.touching = false;
			return false;
		}
		// Action 0 is ACTION_DOWN. Every stored rect is tested, so dragIndex becomes the last
		// matching card, which need not be this view's slotIndex.
		if (event.getAction() == 0) {
			panel.touchX = (int) event.getX();
			panel.touchY = (int) event.getY();
			for (int i = 0; i < panel.cardRects.length; i++) {
				if (panel.cardRects[i] != null && panel.cardRects[i][0] <= panel.touchX && panel.touchX <= panel.cardRects[i][0] + cardSprite.getWidth2()
						&& panel.cardRects[i][1] <= panel.touchY && panel.touchY <= panel.cardRects[i][1] + cardSprite.getHeight2()) {
					panel.dragIndex = i;
					panel.dragging = true;
				}
			}
		}
		// Action 2 is ACTION_MOVE. Nothing happens until the finger passes panelX plus one
		// grid-cell width to the right, or when no card was picked.
		if (event.getAction() == 2) {
			if (event.getX() - panel.panelX - panel.checkImagesC[0].getWidth() <= 0.0f || -1 == panel.dragIndex) {
				return false;
			}
			int roleId;
			// Here the main role is recognised by its index GameData.roleIndex rather than by role
			// id.
			if (panel.dragIndex == GameData.roleIndex) {
				roleId = 0;
			} else {
				roleId = panel.partners[panel.dragIndex].getRoleId();
			}
			// A role already in the lineup gets a tip, and the drag is cancelled by clearing
			// dragIndex.
			if (FormationScreen.currentFormation.hasSlot(roleId)) {
				String msg = roleId == 0 ? "主角 已出战" : panel.partners[panel.dragIndex].name + " 已出战";
				DialogUtil.showMessage("提示", msg, null);
				panel.dragging = false;
				panel.dragIndex = -1;
			} else {
				// Only the first qualifying move captures the icon and stops list scrolling; later
				// moves just update the follow point.
				if (panel.dragImage == null) {
					panel.touching = true;
					panel.dragImage = panel.partnerIcons[panel.dragIndex];
					panel.cardList.setEnableScroll(false);
				}
				panel.touchX = (int) event.getX();
				// The dragged image follows 30 px above the finger; release adds the 30 back as
				// dropY.
				panel.touchY = (int) event.getY() - 30;
			}
		}
		// Action 1 is ACTION_UP and only matters when a card was picked.
		if (event.getAction() == 1 && panel.dragIndex != -1) {
			// drop: find the formation slot under the dragged card
			int dropY = panel.touchY + 30;
			// Each gridRects row for every slotOrder index must be allocated, since all of them
			// are read.
			for (int i = 0; i < FormationScreen.slotOrder.length; i++) {
				if (panel.dragIndex != -1 && panel.gridRects[i][0] <= panel.touchX && panel.touchX <= panel.gridRects[i][0] + panel.checkImagesC[0].getWidth()
						&& panel.gridRects[i][1] <= dropY && dropY <= panel.gridRects[i][1] + panel.checkImagesC[0].getHeight()) {
					panel.targetSlot = i;
					Partner2 partnerToMove = null;
					// Leaves partnerToMove as partners[dragIndex], or null if dragIndex lies
					// outside partners.
					for (int j = 0; j < panel.partners.length; j++) {
						if (panel.dragIndex == j) {
							partnerToMove = panel.partners[panel.dragIndex];
						}
					}
					// A slot holding the main role, either as its role id or as 0, cannot be
					// overwritten.
					if (FormationScreen.currentFormation.getSlotValue(FormationScreen.slotOrder[panel.targetSlot]) == panel.partners[0].getRoleId()
							|| FormationScreen.currentFormation.getSlotValue(FormationScreen.slotOrder[panel.targetSlot]) == 0) {
						DialogUtil.showMessage("提示", "主角不能被替换", null);
						panel.dragImage = null;
						panel.touching = false;
					} else if (FormationScreen.currentFormation.getSlotValue(FormationScreen.slotOrder[panel.targetSlot]) == -2) {
						DialogUtil.showMessage("提示", "此位置不能放置人物", null);
						panel.dragImage = null;
						panel.dragIndex = -1;
						panel.touching = false;
					} else {
						// While an earlier request is still pending, the drop sends nothing.
						if (!panel.requestPending) {
							panel.sendSetFormation(FormationScreen.currentFormation.getFormationId(),
									FormationScreen.slotOrder[panel.targetSlot], partnerToMove);
						}
						panel.dragImage = null;
						panel.touching = false;
					}
				}
			}
			// dragIndex is kept while a request is pending so FormationNetCallback can use it in
			// the placement message and reset it on reply.
			if (!panel.requestPending) {
				panel.dragIndex = -1;
			}
			panel.dragImage = null;
			panel.touching = false;
			panel.dragging = false;
			// -1 marks that no touch point is being tracked.
			panel.touchX = -1;
			panel.touchY = -1;
			return false;
		}
		return false;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}
}
