/*
 * Touch listener for tab 1 that converts all harvested spirits. Pressing or dragging highlights
 * the button. On release it blocks during tutorial feature 13 or when the pack is null; otherwise
 * it sums the pack's value and asks for confirmation through ConvertAllConfirm.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.TeachGuide;

class ConvertAllTouch implements TouchListener {
	final SoulRefineScreen owner;

	ConvertAllTouch(SoulRefineScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(Widget view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			owner.tab1Btn.setHighlighted(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			owner.tab1Btn.setHighlighted(false);
			if (TeachGuide.getInstance() != null
					&& TeachGuide.getInstance().featureId == 13) {
				DialogUtil.showMessage("提示", "教程完毕后才可使用", null);
				return true;
			}
			if (SoulRefineScreen.harvestedItems == null) {
				DialogUtil.showMessage("提示", "无可转化的精魄", null);
				return true;
			}
			// Null slots are skipped, e.g. items worth 30, null and 45 show 75 in the dialog.
			int gainedValue = 0;
			for (int i = 0; i < SoulRefineScreen.harvestedItems.length; i++) {
				if (SoulRefineScreen.harvestedItems[i] != null) {
					gainedValue += SoulRefineScreen.harvestedItems[i]
							.getTotalValue();
				}
			}
			// The dialog only shows the total; ConvertAllConfirm sends the conversion itself.
			DialogUtil.showConfirm("全部转化", "将所有精魄转化成魂池经验|<img>/ui/menu_icon_pc.png</><0xffffff00>" + gainedValue
					+ "</>|是否确定？", new ConvertAllConfirm(
					this), null);
		}
		return true;
	}
}
