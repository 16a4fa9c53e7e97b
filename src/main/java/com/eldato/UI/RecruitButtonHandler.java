/*
 * Click listener for the recruit button. It ignores clicks while a request or effect is running or
 * when nothing is selected, then finds the chosen hero from the selected list's row and column. It
 * then shows either a cost confirmation wired to RecruitConfirmHandler and RecruitCancelHandler,
 * or a message for the first unmet requirement.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;

class RecruitButtonHandler implements ClickListener {
	final RecruitScreen screen;

	RecruitButtonHandler(RecruitScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean handle(Widget view) {

		// These flags keep a second recruit from starting before the first reply and effect have
		// finished.
		if ((screen.requesting) || (screen.playing) || (screen.selected == null)) {
			return true;
		}
		screen.updateListScroll();
		// Slots are numbered row by row: with columnCount 4, row 1 column 2 gives 2 + 1*4 = 6.
		int num_selectIndex = screen.selected.column + screen.selected.row
				* screen.columnCount;
		Partner2 hero = screen.selected.heroes[num_selectIndex];
		DebugLog
				.print(new StringBuilder(String.valueOf(RecruitScreen.TAG))
						.append(
								"glButton_recruitonClick(GLView view)onClick(GLView view)onClick(GLView view)+num_selectIndex:")
						.append(num_selectIndex).toString());
		if (hero.canRecruit()) {
			
			if ((screen.requesting) || (screen.playing)
					|| (screen.selected == null)) {
				return true;
			}
			// The index is recomputed after updateListScroll, and selectedHero is null when the
			// list has no hero array.
			int num_selectIndex2 = screen.selected.column
					+ screen.selected.row * screen.columnCount;

			Partner2 selectedHero = (screen.selected.heroes != null) ? screen.selected.heroes[num_selectIndex2]
					: null;
			// Reputation, money and recruit stage must all be met. The else-if chain below reports
			// only the first that fails, in that order, and equal values pass.
			if ((selectedHero != null)
					&& (selectedHero.getReputationNeed() <= GameData
							.getInstance().getReputation())
					&& (selectedHero.getMoneyNeed() <= GameData.getInstance()
							.getMoney())
					&& (selectedHero.getRecruitStage() <= GameData
							.getInstance().recruitPhase)) {
				
				// The message uses hero, which comes from the same index as selectedHero.
				DialogUtil
						.showConfirm(
								"提示",
								new StringBuilder(
										"招募")
										.append(hero.name)
										.append(" 需要消耗")
										.append(hero.getMoneyNeed())
										.append(" 铜钱 |是否确定？")
										.toString(),
								new RecruitConfirmHandler(this, hero),
								new RecruitCancelHandler(this),
								12);
			} else if (selectedHero.getReputationNeed() > GameData
					.getInstance().getReputation()) {
				DialogUtil.showMessage("提示", "声望不够！", null);
			} else if (selectedHero.getMoneyNeed() > GameData.getInstance()
					.getMoney()) {
				DialogUtil.showMessage("提示", "铜钱不够！",
						null);
			} else if (selectedHero.getRecruitStage() > GameData.getInstance().recruitPhase) {
				DialogUtil.showMessage("提示", "完成相关任务达到指定阶段才可以招募！",
						null);
			}
		} else {
			// canRecruit false shows the shared failure text from Partner2 instead of any
			// requirement check.
			DialogUtil.showMessage("提示", Partner2.recruitFailMsg,
					null);
		}
		return true;
	}

}
