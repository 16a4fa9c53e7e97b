/*
 * Draws one boss card: the item's image, a guild level line at its bottom edge, the name above it,
 * a wrapped subtitle and an enter button; touches go only to that button. The text layout and
 * button are created on the first draw and reused. The active image and skill icon appear only
 * while the item is available, has an endTimer and has no startTimer.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class TreasureItemWidget extends Widget {
	private Button2 enterButton;
	private TextLayout pageList;
	final FieldBossPanel owner;
	TreasureItem item;

	public TreasureItemWidget(FieldBossPanel fieldBossPanel, Context context, TreasureItem treasureItem) {
		super(context);
		owner = fieldBossPanel;
		item = treasureItem;
		if (treasureItem != null) {
			// The card takes the normal image's size; without that image it keeps the size Widget
			// gives it.
			if (treasureItem.normalImage != null) {
				setSize(treasureItem.normalImage.getWidth(), treasureItem.normalImage.getHeight());
			}
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void draw(GL10 gl) {
		int x = getX();
		int y = getY();
		if (!item.available || item.endTimer == null || item.startTimer != null) {
			item.normalImage.draw(gl, x, y, 20);
		} else {
			item.activeImage.draw(gl, x, y, 20);
			owner.skillIcon.draw(gl, item.normalImage.getWidth() + x, y + 115, 24);
		}
		owner.paint.setColor(-1);
		int cx = x + item.normalImage.getWidth() / 2;
		int textY = y + item.normalImage.getHeight();
		String levelText = "帮派等级：" + item.level + "级";
		GlDrawer.getInstance(gl).drawText5(gl, levelText, cx, textY, 33, owner.paint);
		owner.paint.setTextSize(20.0f);
		GlDrawer.getInstance(gl).drawText4(gl, item.name, cx, textY - Tools.getFontHeight(owner.paint) - 8, -1188281,
				-12774386, 33, owner.paint);
		owner.paint.setTextSize(15.0f);
		// The subtitle box is three 15-size text lines high and 20 pixels narrower than the image.
		int maxH = Tools.getFontHeight(owner.paint) * 3;
		if (pageList == null) {
			pageList = new TextLayout(getContext(), owner.paint, FieldBossPanel.getResourceGroup());
			pageList.setSize(item.normalImage.getWidth() - 20, maxH);
			pageList.addText(item.subtitle, "|", -1);
		}
		if (pageList != null) {
			textY += 8;
			pageList.setPosition2(x + 10, textY);
			pageList.drawLayout(gl, 0, 0, 255);
		}
		if (enterButton == null) {
			enterButton = CommonUtils.createLabelAt(getContext(), enterButton, "进入", owner.enterIcon,
					owner.enterIconPressed);
			enterButton.setClickListener(new EnterButtonListener(this));
		}
		if (enterButton != null) {
			// The button sits three text lines below where the subtitle box starts, just under
			// that box.
			int btnY = Tools.getFontHeight(owner.paint) * 3 + textY;
			enterButton.setPosition(cx - enterButton.getWidth2() / 2, btnY);
			enterButton.draw(gl);
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent motionEvent) {
		// Touches before the first draw return false, since the button does not exist yet.
		return enterButton != null && enterButton.onTouchEvent2(motionEvent);
	}

	@Override
	public void recycle() {
	}
}
