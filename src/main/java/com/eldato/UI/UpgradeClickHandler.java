/*
 * Click listener whose action depends on screenMode. Mode 1 harvests the selected spirit unless
 * the bag is full; any other mode upgrades it after checking the 10-star cap and pool experience.
 * The upgrade asks for confirmation only while the static showTip flag is set, and the dialog's
 * no-ask option routes to UpgradeNoAskHandler, which can clear that flag.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class UpgradeClickHandler implements ClickListener {
	final SoulRefineScreen screen;

	UpgradeClickHandler(SoulRefineScreen screen) {

		this.screen = screen;
	}

	@Override
	public boolean handle(Widget view) {

		if (this.screen.selectedItem == null) {
			return true;
		}

		if (this.screen.screenMode == 1) {
			if ((SoulRefineScreen.spiritBag != null)
					&& (SoulRefineScreen.spiritBag.length >= this.screen.packSlotCount)) {
				DialogUtil.showMessage("提示", new StringBuilder("精魄包已满请清理再收获！").toString(),
						null);
				return true;
			}

			// 收获精魄
			this.screen.sendHarvest(this.screen.selectedItem.getQuality());
		} else {// 升级
			if (this.screen.selectedItem.getStar() >= 10) {
				DialogUtil.showMessage("提示", "该精魄已达最高等级！",
						null);
				return true;
			}
			// The cost is getScaledGrowth; experience equal to the cost is enough.
			if (this.screen.selectedItem.getScaledGrowth() > GameData.getInstance()
					.getSoulPoolExp()) {
				DialogUtil.showMessage("提示", "魄池经验不足，无法升级！",
						null);
				return true;
			}

			// 升级确认

			if (SoulRefineScreen.showTip) {
				DialogUtil.showConfirm("升级",
						new StringBuilder("升级“<").append(
								this.screen.selectedItem.getLabel()).append(">")
								.append(this.screen.selectedItem.getTitle()).append(
										"</>”将消耗<").append(this.screen.yellowHex)
								.append(">").append(
										this.screen.selectedItem.getScaledGrowth()).append(
										"</>魄池经验|是否确定？").toString(), "不再询问",
						new UpgradeConfirmHandler(this), null, new UpgradeNoAskHandler(this),
						SoulRefineScreen.getResourceLayer(), 0);
			} else {
				// With showTip off the upgrade is sent at once, with no dialog.
				this.screen.sendUpgrade(this.screen.selectedItem.getQuality());
			}
		}
		return true;
	}

}
