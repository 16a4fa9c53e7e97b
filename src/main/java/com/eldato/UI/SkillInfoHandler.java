/*
 * Click listener that builds a skill description for the selected hero and shows it in the help
 * popup. The text joins the skill name with the field-5 text for skillNum, minLv and maxLv,
 * separated by |. A growth line is added only when its text is non-empty.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.Partner2;

class SkillInfoHandler implements ClickListener {
	final RecruitScreen screen;

	SkillInfoHandler(RecruitScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean handle(Widget view) {

		// Same row-major index as the recruit button; screen.selected and its heroes must be
		// non-null here.
		int selectIndex = screen.selected.column + screen.selected.row
				* screen.columnCount;
		Partner2 hero = screen.selected.heroes[selectIndex];

		String str = new StringBuilder(
				String.valueOf(BattleManager2.getSkillName(hero.skillNum)))
				.append("|").append("初始绝招 ").append("：  ")
				.append(BattleManager2.getSkillField5(hero.skillNum)).append("|")
				.append("三阶绝招 ").append("：  ")
				.append(BattleManager2.getSkillField5(hero.minLv)).append("|")
				.append("五阶绝招 ").append("：  ")
				.append(BattleManager2.getSkillField5(hero.maxLv)).toString();
		String growthSkill = BattleManager2.getSkillField5(hero.growth);
		if ((growthSkill != null) && (!growthSkill.equals("")))
			str = new StringBuilder(str).append("|\u516b\u9636\u7edd\u62db \uff1a")
					.append(growthSkill).toString();
		App.getInstance().getGameView().showHelp("绝 招 说 明", str);
		return true;
	}

}
