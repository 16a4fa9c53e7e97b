/*
 * Draws one lineup choice in the formation screen's scrolling slot list and lets a tap make it the
 * current formation. Drawing is skipped outside the list's visible area; otherwise it records the
 * slot's position in the shared slotRects, highlights the entry equal to currentFormation, and
 * shows a label cached on first draw. A tap switches currentFormation only if the main role's
 * level reaches the lineup's getBasePrice.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

final class FormationSlotView extends Widget {
	final FormationScreen panel;

	/**
	 * The lineup this slot shows; it is also the source of the label text.
	 */
	private Formation hero;
	private int slotIndex;
	/**
	 * Built on the first visible draw and reused afterwards; it is never rebuilt here, so later
	 * level or name changes do not show.
	 */
	private Texture2D levelLabel;
	/**
	 * Created anew on each visible draw, so it stays null until the slot has been drawn once and
	 * touches are ignored until then.
	 */
	private HelpButton iconSprite;

	public FormationSlotView(FormationScreen screen, Context context, Formation lineup, int index) {
		super(context);
		panel = screen;
		hero = lineup;
		slotIndex = index;
		// The highlighted background's size is also the size the tap test uses.
		setSize(screen.selectedBg.getWidth(), screen.selectedBg.getHeight());
		levelLabel = null;
	}

	private void drawSlot(GL10 gl, Formation lineup, int x, int y, int index) {
		// only draw while the slot lies inside the visible scroll area
		if (!Tools.rectIntersects(panel.slotList.getX(), panel.slotList.getY(),
				panel.slotList.getWidth2(), panel.slotList.getHeight2(), x, y, getWidth2(), getHeight2())) {
			return;
		}
		if (lineup == null) {
			return;
		}
		panel.paint.setColor(Color.WHITE);
		iconSprite = new HelpButton(panel.context);
		if (FormationScreen.currentFormation == panel.formations[index]) {
			iconSprite.setImage(panel.selectedBg);
		} else {
			iconSprite.setImage(panel.slotBg);
		}
		iconSprite.setPosition(x, y);
		// Stored for the tap test in onTouchEvent2.
		panel.slotRects[index][0] = x;
		panel.slotRects[index][1] = y;
		iconSprite.draw(gl);
		int centerX = iconSprite.getWidth2() / 2 + x;
		int centerY = iconSprite.getHeight2() / 2 + y;
		panel.paint.setTextSize(14.0f);
		if (levelLabel == null) {
			levelLabel = createLevelLabel();
		}
		if (levelLabel != null) {
			levelLabel.draw(gl, centerX, centerY, 3);
		}
	}

	// Builds the label: name and level when unlocked, otherwise the required level in gray
	private Texture2D createLevelLabel() {
		Texture2D label = null;
		boolean flag = false;
		if (!flag) {
			// The same level test the tap uses, so a gray label marks a slot that a tap will
			// refuse.
			if (hero.getBasePrice() <= panel.partners[GameData.roleIndex].getLevel()) {
				panel.paint.setColor(Color.WHITE);
				label = GlDrawer.createText(hero.getName() + "  Lv." + hero.getLevel(), panel.paint, -FormationScreen.getScreenId());
			} else {
				panel.paint.setColor(Color.GRAY);
				label = GlDrawer.createText(hero.getBasePrice() + "级开启", panel.paint, -FormationScreen.getScreenId());
			}
		}
		return label;
	}

	@Override
	public void draw(GL10 gl) {
		drawSlot(gl, hero, getX(), getY(), slotIndex);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// Only touches on this shown view are handled; the touch point is tested as a zero-size
		// rect against the view bounds.
		if (isShown() && Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, getX(), getY(), getWidth2(), getHeight2())) {
			if (iconSprite == null || panel.slotRects == null) {
				return false;
			}
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();
			// A move that leaves the slot list horizontally turns list scrolling off.
			if (2 == event.getAction()
					&& (event.getX() - (panel.slotList.getX() + panel.slotList.getWidth2()) > 0.0f || event.getX() <= panel.slotList.getX())) {
				panel.slotList.setEnableScroll(false);
			} else if (event.getAction() == 1) {
				// Action 1 is ACTION_UP. A release after dragging the list less than 10 px is a tap,
				// and every stored rect under the finger is checked.
				if (panel.slotList.getPressDistance() < 10) {
					for (int i = 0; i < panel.slotRects.length; i++) {
						// i == slotIndex limits the match to this view's own rect, so each view
						// can only select itself.
						if (i == slotIndex && panel.slotRects[i] != null && panel.slotRects[i][0] <= touchX
								&& touchX <= panel.slotRects[i][0] + panel.selectedBg.getWidth() && panel.slotRects[i][1] <= touchY
								&& touchY <= panel.slotRects[i][1] + panel.selectedBg.getHeight()) {
							// A lineup can be chosen once the current role's partner level reaches its
							// getBasePrice value. Otherwise a tip is shown.
							if (panel.formations[i].getBasePrice() <= panel.partners[GameData.roleIndex].getLevel()) {
								// defaultIndex is kept alongside the chosen formation.
								FormationScreen.defaultIndex = i;
								FormationScreen.currentFormation = panel.formations[i];
							} else {
								DialogUtil.showMessage("提示", "等级不足，尚未开启！", null);
							}
						}
					}
				}
			}
		}
		// Always reports the event unconsumed, even after a selection.
		return false;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}
}
