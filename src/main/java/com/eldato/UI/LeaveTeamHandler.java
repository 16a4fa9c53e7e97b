/*
 * Handles the leave-team button. It refuses with a message while the current role wears any equip,
 * holds any spirit or has a phase above 1. Otherwise it shows a confirm dialog whose
 * LeaveTeamConfirm callback sends the request.
 */
package com.eldato.UI;

class LeaveTeamHandler implements ClickListener {
	final HeroMenu owner;

	LeaveTeamHandler(HeroMenu heroMenu) {
		this.owner = heroMenu;
	}

	@Override
	public boolean handle(Widget widget) {
		int i = 0;
		// The loop reuses i as its result: 1 if any slot is non-null, 0 when the array is null or
		// every slot is empty.
		do {
			if (this.owner.currentRole.equips == null
					|| i >= this.owner.currentRole.equips.length) {
				i = 0;
				break;
			}
			if (this.owner.currentRole.equips[i] != null) {
				i = 1;
				break;
			}
			i++;
		} while (true);
		if (i != 0) {
			DialogUtil.showMessage("提示","请先卸下装备，再离队！", null);
		} else {
			i = 0;
			do {
				if (this.owner.currentRole.spirits == null
						|| i >= this.owner.currentRole.spirits.length) {
					i = 0;
					break;
				}
				if (this.owner.currentRole.spirits[i] != null) {
					i = 1;
					break;
				}
				i++;
			} while (true);
			if (i != 0) {
				DialogUtil.showMessage("提示","请先卸下精魄，再离队", null);
				return true;
			}
			String name = this.owner.currentRole.name;
			// Leaving is refused only when the phase is above 1, so a count of exactly 1 still
			// passes.
			if (this.owner.currentRole.phase > 1) {
				DialogUtil
						.showMessage("提示","请先返还" + name + "身上的升阶石，再离队",null);
				return true;
			}
			String s = "是否确定让" + name + "离队？";
			// The inheritance warning appears only when inherited is false and FunctionMenu has no
			// function 64.
			if (!this.owner.currentRole.inherited
					&& FunctionMenu.getInstance().findFunction(64) == null) {
				s = name + "<0xffff0000>还未进行传承</>，是否确定继续让" + name + "离队？";
			}
			DialogUtil.showConfirm("离队", s + "|（<0xffff0000>离队后此人的经验将加到经验池，可以分配给其他伙伴</>）",
					new LeaveTeamConfirm(this), null);
		}
		return true;
	}
}
