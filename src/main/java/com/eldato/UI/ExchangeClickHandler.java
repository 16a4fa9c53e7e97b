/*
 * Click listener for one exchange slot. It looks up the spirit at its fixed index and refuses when
 * fragments or bag space run short. Otherwise it shows a confirmation whose handler sends the
 * exchange.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Spirit;

class ExchangeClickHandler implements ClickListener {
	final SoulRefineScreen screen;
	private final int index;
	ExchangeClickHandler(SoulRefineScreen screen, int index) {
		this.screen = screen;
		this.index = index;
	}

	@Override
	public boolean handle(Widget view) {

		// pendingItem is kept on the screen so ExchangeConfirmHandler reads the same spirit after
		// the dialog closes.
		screen.pendingItem = Spirit.spirits[index];
		if (screen.pendingItem.getSecondValue() > GameData.getInstance().fragmentCount) {
			DialogUtil.showMessage("提示", "当前精魄碎片不足，无法兑换！",
					null);
			return true;
		}
		// A null bag counts as empty; a bag holding packSlotCount or more entries counts as full.
		if ((SoulRefineScreen.spiritBag != null)
				&& (SoulRefineScreen.spiritBag.length >= screen.packSlotCount)) {
			DialogUtil.showMessage("提示", "当前包裹已满，无法兑换！",
					null);
			return true;
		}
		DialogUtil.showConfirm("兑换", new StringBuilder("兑换“<").append(
				screen.pendingItem.getLabel()).append(">").append(
				screen.pendingItem.getTitle()).append("</>”将消耗<")
				.append(screen.blueHex).append(">").append(
						screen.pendingItem.getSecondValue()).append(
						"</>个精魄碎片|是否确定？").toString(), new ExchangeConfirmHandler(this), null);

		return true;
	}

}
