/*
 * Click listener for converting the selected spirit. It refuses while tutorial feature 13 is
 * running and does nothing without a selection. In mode 2 it also refuses unless some bag entry
 * shares the selected item's quality value. Otherwise it shows a confirmation whose handler sends
 * the conversion.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.TeachGuide;

class TransformClickHandler implements ClickListener {
	final SoulRefineScreen screen;
	TransformClickHandler(SoulRefineScreen screen) {

		this.screen = screen;
	}

	@Override
	public boolean handle(Widget view) {
		if ((TeachGuide.getInstance() != null)
				&& (TeachGuide.getInstance().featureId == 13)) {
			DialogUtil.showMessage("提示", "教程完毕后才可使用！",
					null);
			return true;
		}
		if (this.screen.selectedItem == null) {
			return true;
		}
		if (this.screen.screenMode == 2) {
			int flag = 0;
			// A null or empty bag leaves flag at 0, so the conversion is refused.
			for (int i = 0; (SoulRefineScreen.spiritBag != null)
					&& (i < SoulRefineScreen.spiritBag.length); i++) {
				if (this.screen.selectedItem.getQuality() == SoulRefineScreen.spiritBag[i]
						.getQuality()) {
					flag = 1;
					break;
				}
			}
			if (flag == 0) {
				DialogUtil.showMessage("提示",
						"不能转化人物身上的精魄，请您先卸下精魄！",
						null);
				return true;
			}
		}
		DialogUtil.showConfirm("转化", new StringBuilder("转化").append(
				this.screen.selectedItem.getStar()).append("级“<")
				.append(this.screen.selectedItem.getLabel()).append(">").append(
						this.screen.selectedItem.getTitle()).append(
						"</>”将增加魄池经验|<img>/ui/menu_icon_pc.png</><0xffffff00>")
				.append(this.screen.selectedItem.getTotalValue())
				.append("</>|是否确定？").toString(), new TransformConfirmHandler(this), null);

		return true;
	}
}
