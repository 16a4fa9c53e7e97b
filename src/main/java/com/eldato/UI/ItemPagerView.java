/*
 * Paged grid of every spirit type from Spirit.spirits on the conversion view of SoulRefineScreen.
 * Items are laid out six per page in two columns and three rows, with pages placed pageStride
 * apart. Each visible cell draws its frame, its animated icon, a cached text texture and, when the
 * role's level is high enough, its exchange button. Horizontal swipes move owner.refiningStep by
 * one page and scroll owner.exchangeScroller. owner.locked blocks further flips until onScroll
 * unlocks it and calls selectPage.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

class ItemPagerView extends Widget implements ScrollListener {
	final SoulRefineScreen owner;
	private int touchStartX;
	private int itemsPerRow;
	private int pageStride; // 页间距
	private int itemCount;
	private Spirit[] items;//所有的精魄类型

	/**
	 * With no Spirit.spirits the view keeps zero items and gets no size. Width is the page count
	 * times the stride, rounded up: 13 items at 6 per page give 3 pages.
	 */
	public ItemPagerView(SoulRefineScreen owner, Context context,
                         int stride, int height) {
		super(context);
		this.owner = owner;
		this.itemsPerRow = 6;
		if (Spirit.spirits != null) {
			items = Spirit.spirits;
			itemCount = items.length;
			// The texture cache lives on the owner and is allocated only when absent; pendingFlag
			// lets a cell draw even outside convertRect.
			if (owner.drawables == null) {
				owner.pendingFlag = true;
				owner.drawables = new Texture2D[itemCount];
			}
			pageStride = stride;
			setSize(
					(itemCount % itemsPerRow == 0 ? (itemCount / itemsPerRow)
							: (itemCount / itemsPerRow + 1))
							* pageStride, height);
		}
	}


	@Override
	public void close() {
	}

	@Override
	public void recycle() {
	}

	//转换中的精魄显示
	@Override
	public void draw(GL10 gl) {
		int offset = getX();
		int top = getY();
		int lv = GameData.getInstance().roles[GameData.roleIndex].getLevel();
		for (int i = 0; i < itemCount; i++) {
			// Cell i sits on page i / 6, column (i % 6) % 2 and row (i % 6) / 2; e.g. i = 9 is
			// page 1, column 1, row 1.
			int slotX = offset + i % itemsPerRow % 2
					* (owner.bottomPanelBg.getWidth() + owner.panelGapX) + i
					/ itemsPerRow * pageStride;
			int slotY = top + i % itemsPerRow / 2
					* (owner.bottomPanelBg.getHeight() + owner.panelGapY);
			// 只绘制与显示区域相交的格子
			if (owner.pendingFlag
					|| Tools.rectIntersects(slotX, slotY,
					owner.bottomPanelBg.getWidth(),
					owner.bottomPanelBg.getHeight(),
					owner.convertRect[0], owner.convertRect[1],
					owner.convertRect[2], owner.convertRect[3])) {
				// 绘制底框
				owner.bottomPanelBg.draw(gl, slotX, slotY, 20);
				//===2绘制相应的精魄
				SpriteAnimation icon = Spirit.getAnimation(items[i]
						.getSpiritId());
				icon.setPosition(slotX + 46, slotY + 52);
				icon.draw(gl);
				owner.trackSprite(icon);
				//===3绘制精魄文字
				if (owner.drawables[i] == null) {
					// The title baseline is font height plus 16, and each attribute line follows
					// at font height plus 6; e.g. a height of 15 puts them at 31, 52 and 73.
					int titleY = Tools
							.getFontHeight(owner.textPaint) + 16;
					Bitmap tex = Bitmap.createBitmap(
							owner.bottomPanelBg.getWidth(),
							owner.bottomPanelBg.getHeight(),
							Bitmap.Config.ARGB_4444);
					Canvas canvas = new Canvas(tex);
					owner.textPaint.setColor((int) items[i].getTimeStamp());
					canvas.drawText(items[i].getTitle(), 90, titleY,
							owner.textPaint);

					// 属性
					int[][] attrs = items[i].getAttrs();
					owner.textPaint.setColor(0xffe3cc30);
					for (int k = 0; attrs != null && k < attrs.length; k++) {
						int attrY = titleY
								+ (k + 1)
								* (Tools
								.getFontHeight(owner.textPaint) + 6);
						// Each attribute is a pair: an index into Partner2.attrNames and the bonus
						// value.
						canvas.drawText(
								Partner2.attrNames[attrs[k][0]] + "+"
										+ attrs[k][1], 90, attrY,
								owner.textPaint);
					}

					// 底部
					int bottomRightX = owner.bottomPanelBg.getWidth() - 52;
					int bottomY = owner.bottomPanelBg.getHeight() - 17;
					owner.textPaint.setColor(0xff1795ec);
					canvas.drawText(
							items[i].getSecondValue() + "",
							bottomRightX
									- Tools.measureText(owner.textPaint, items[i]
									.getSecondValue() + ""), bottomY,
							owner.textPaint);
					int iconX = bottomRightX
							- Tools.measureText(owner.textPaint, items[i]
							.getSecondValue() + "需要")
							- 8;
					owner.textPaint.setColor(0xffe3cc30);
					canvas.drawText("需要", iconX, bottomY, owner.textPaint);
					// 等级不足
					if (lv < items[i].getBaseLevel()) {
						owner.textPaint.setColor(0xffe3cc30);
						canvas.drawText(
								"需要" + items[i].getBaseLevel() + "级",
								iconX,
								bottomY - 5
										- Tools.getFontHeight(owner.textPaint),
								owner.textPaint);
					}

					// Restores the owner's text colour because textPaint is shared with the owner.
					owner.textPaint.setColor(owner.textColor);

					owner.drawables[i] = GlDrawer
							.newTexture(tex);
				}
				owner.drawables[i].draw(gl, slotX, slotY,
						20);

				owner.levelIcon.draw(gl, slotX + owner.bottomPanelBg.getWidth()
						- 18, slotY + 30 + owner.exchangeButtons[i].getHeight2(),
						24);
				//===4画转化按钮
				if (lv >= items[i].getBaseLevel()) {
					owner.exchangeButtons[i]
							.setPosition(
									slotX
											+ owner.bottomPanelBg
											.getWidth()
											- 20
											- owner.exchangeButtons[i]
											.getWidth2(), slotY + 20);
					owner.exchangeButtons[i].draw(gl);
				}
			}
			owner.pendingFlag = false;
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean consumed = false;
		short touchX = (short) event.getX();
		// 处理转换界面的翻页条滑动
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = touchX;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& touchStartX > 0 && !owner.locked
				&& Math.abs(touchX - touchStartX) > 20) {
			// A rightward swipe goes back one page; a leftward one goes forward.
			if (touchX - touchStartX > 0) {
				// refiningStep, the page shown, stays between 0 and the page count minus 1.
				if (owner.refiningStep > 0) {
					touchStartX = -1;
					owner.refiningStep--;
					owner.locked = true;
					owner.exchangeScroller
							.scrollTo(
									owner.exchangeScroller.getScrollOffset()
											- owner.convertPanelWidth,
									40, this);
				}
			} else {
				if (owner.refiningStep < owner.pageFlags.length - 1) {
					touchStartX = -1;
					owner.refiningStep++;
					owner.locked = true;
					owner.exchangeScroller
							.scrollTo(
									owner.exchangeScroller.getScrollOffset()
											+ owner.convertPanelWidth,
									40, this);
				}
			}
		}
		// 转化按钮的点击
		for (int i = 0; owner.exchangeButtons != null
				&& i < owner.exchangeButtons.length; i++) {
			if (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= Spirit.spirits[i]
					.getBaseLevel()) {
				if (owner.exchangeButtons[i] != null
						&& owner.exchangeButtons[i].onTouchEvent2(event)) {
					consumed = true;
					break;
				}
			}
		}
		return consumed;
	}

	/**
	 * Runs when the scroll ends: it unlocks swiping and selects the page now shown.
	 */
	@Override
	public void onScroll(ItemList listView, int scrollMode) {
		owner.locked = false;
		owner.selectPage(owner.refiningStep);
	}
}
