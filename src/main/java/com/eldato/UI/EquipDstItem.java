/*
 * A widget for one candidate target equipment in a source item's conversion list; sizing and the
 * selection animation come from the source item's panel. Its icon and attribute labels are built
 * on the first draw after needInit is set, and EquipSrcItem.exchangeEquip sets it again after
 * swapping the equip in. A touch released inside its bounds makes it the owner's chosen target,
 * unless the list has been dragged 10 or more. When it is the chosen target, each draw also shows
 * the panel's selection animation over its icon.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class EquipDstItem extends Widget {
	Equip equip;
	public Texture2D itemImage;
	public SpriteAnimation itemEffect;
	public int index;
	boolean pressed6;
	String[] attrTexts;
	final EquipSrcItem owner;
	/**
	 * Stays true until initLabels has built the labels; exchangeEquip sets it back to true so the
	 * next draw rebuilds them for the swapped equip.
	 */
	boolean needInit = true;

	public EquipDstItem(EquipSrcItem owner, Context context, final Equip equip,
			int index) {
		super(context);
		this.owner = owner;

		// A null equip leaves equip null, index 0 and the size unset; EquipSrcItem.drawDst checks
		// equip before drawing.
		if (equip == null) {
			DebugLog.logVerbose(EquipConvertPanel.TAG, "EquipDst(Context context, Equip euip_src)euip_src==null");
			return;
		}
		this.index = index;

		this.equip = equip;
		// The size is set only when the panel's selection animation exists; otherwise the Widget's
		// own size stays.
		if (owner.owner.equipAnim != null) {
			setSize(owner.owner.itemWidth, owner.owner.itemHeight);
		}

	}

	private void initLabels() {

		if (needInit) {
			// An icon is loaded only if none is present, so after an exchange the icon swapped in
			// by the source item is kept.
			if (equip.getIconType() == 0 && itemImage == null) {
				itemImage = equip
						.getIcon(EquipConvertPanel.getWindowId(), false);
			} else if (equip.getIconType() == 1
					&& itemEffect == null) {
				itemEffect = equip.getIconAni(EquipConvertPanel.getWindowId(),
						false);
			}
			// Each row is an attribute index and a value; a row {2, 15} becomes attrNames[2] +
			// "+15".
			int[][] attrs = equip.getLevelledAttrs();
			// Clearing first keeps a rebuild after an exchange from appending to the old labels.
			clearAttrs();
			int i = 0;
			while (i < attrs.length) {
				String string = Partner2.attrNames[attrs[i][0]] + "+"
						+ attrs[i][1];
				attrTexts = Tools.appendString(attrTexts, string);
				i++;
			}

			needInit = false;
			return;
		}
	}

	private void clearAttrs() {
		if (attrTexts != null)
			attrTexts = null;
	}

	@Override
	public void draw(GL10 gl) {
		initLabels();

		int iconLeft = getX() + getWidth2() / 2;
		int iconTop = getY() + getHeight2() / 2;

		if (itemImage != null) {
			itemImage.drawScaled(gl, iconLeft, iconTop, 3,
					owner.alpha, 1.0D, 1.0D);
		} else if (itemEffect != null) {
			itemEffect.setPosition(iconLeft, iconTop);
			// Advancing only on even frames runs the icon animation at half the frame rate.
			if (CityScene.frameCounter % 2 == 0) {
				itemEffect.advance(true);
			}
			itemEffect.draw(gl);
		}

		// The panel's one equipAnim is shared with the selected source item, so it is moved to
		// this icon before each draw and advanced every third frame.
		if (owner.dstItem == this) {
			owner.owner.equipAnim.setPosition(iconLeft, iconTop);
			if (CityScene.frameCounter % 3 == 0) {
				owner.owner.equipAnim.advance(true);
			}
			owner.owner.equipAnim.draw(gl);
		}

	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {

		boolean intersected = Tools.rectIntersects(getX(), getY(), getWidth2(),
				getHeight2(), (int) event.getX(), (int) event.getY(), 1, 1);
		if (!intersected)
			return false;
		// Once the list has been dragged 10 or more, the touch is consumed without changing the
		// selection, so scrolling never picks a target.
		if (owner.dstList != null && owner.dstList.getPressDistance() >= 10) {
			return intersected;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed6 = true;
			break;
		case MotionEvent.ACTION_MOVE:
			pressed6 = false;
			break;
		// The target is chosen only on release inside the bounds.
		case MotionEvent.ACTION_UP:
			owner.dstItem = this;
			break;
		}
		return true;
	}

	@Override
	public void recycle() {

	}

	@Override
	public void close() {

	}

}
