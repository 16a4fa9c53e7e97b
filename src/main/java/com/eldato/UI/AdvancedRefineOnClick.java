/*
 * Click handler for the advanced refine button on SoulRefineScreen. It runs guard checks in order:
 * tutorial step, remaining free refines, gold against Spirit.getLastValue(), then a full pack. It
 * shows a message and stops at the first check that fails. When all pass it sends refine mode 1 at
 * once if hints are off; otherwise it opens a confirmation that carries AdvancedRefineConfirm and
 * AdvancedRefineTipToggle.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.XianMo_OL.TeachGuide;

class AdvancedRefineOnClick implements ClickListener {
	final SoulRefineScreen owner;

	AdvancedRefineOnClick(SoulRefineScreen owner) {
		this.owner = owner;
	}

	/**
	 * 高级炼魄按钮
	 */
	@Override
	public boolean handle(Widget view) {
		if (TeachGuide.getInstance() != null
				&& TeachGuide.getInstance().featureId == 13) {
			DialogUtil.showMessage("提示", "教程完毕后才可使用！", null);
			return true;
		}
		// Blocked while any free refine remains, e.g. max 3 and count 1 leave 2.
		if (GameData.getInstance().freeRefineMax - GameData.getInstance().freeRefineCount > 0) {
			DialogUtil.showMessage("提示", "您还有免费炼魄次数，不能使用高级炼魄！", null);
			return true;
		}
		if (GameData.getInstance().getGoldHammer() < Spirit.getLastValue()) {
			DialogUtil.showMessage("提示", "金锭不足，无法高级炼魄！", null, 0, 0, 0,
					16);
			return true;
		}
		// A null pack counts as empty and passes this check.
		if (SoulRefineScreen.harvestedItems != null
				&& SoulRefineScreen.harvestedItems.length >= owner.maxPackCount) {
			DialogUtil.showMessage("提示", "当前精魄已满，请清理后再炼魄！", null,
					0, 0, 0, 16);
			return true;
		}
		if (!SoulRefineScreen.showHint) {
			owner.sendRefine(1);
			return true;
		}
		DialogUtil
				.showOptions("高级炼魄",
						"高级炼魄可100%获得稀有精魄、碎片或专属魂玉，需花费<img>/ui/menu_icon_yb.png</>"
								+ Spirit.getLastValue() + "，|是否确定？", "不再询问",
						new AdvancedRefineConfirm(this), null,
						new AdvancedRefineTipToggle(this),
						SoulRefineScreen.getResourceLayer(), 0);
		// Returns true on every path, so the click is always consumed.
		return true;
	}
}
