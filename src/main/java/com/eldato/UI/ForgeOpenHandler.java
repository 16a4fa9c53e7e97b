/*
 * Opens the forging panel for the selected equip and hides the hero menu, unless a comparison
 * dialog is still shown or getLevel2 is negative; each case is refused with a message.
 */
package com.eldato.UI;

class ForgeOpenHandler implements ClickListener {
	final HeroMenu owner;

	ForgeOpenHandler(HeroMenu heroMenu) {
		this.owner = heroMenu;
	}

	@Override
	public boolean handle(Widget widget) {
		if (HeroCompareDialog.getInstance() != null
				&& !HeroCompareDialog.getInstance().isRemoved()) {
			DialogUtil.showMessage("提示","对比中，不允许打开铸造界面！",null);
			return true;
		}
		if (this.owner.selectedEquip.getLevel2() < 0) {
			DialogUtil.showMessage("提示","该装备已达最高阶段不能再进行铸造！",null);
			return true;
		}
		FunctionMenu.getInstance().openPanel(this.owner.selectedEquip);
		this.owner.setVisible(false);
		return true;
	}
}
