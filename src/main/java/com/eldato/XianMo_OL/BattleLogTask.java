/*
 * A timer task that writes a separator line naming the acting unit (side, both position labels and
 * name, followed by a note that it starts acting) to the battle log. It then asks the screen to
 * choose that unit's action.
 */
package com.eldato.XianMo_OL;

import java.util.TimerTask;

class BattleLogTask extends TimerTask
{
	final BattleManager2 screen;
	
	BattleLogTask(BattleManager2 manager2)
	{
		screen = manager2;
	}
	
	@Override
	public void run()
	{
		TextLog.appendLine(
				"\r\n--------------"
				+ screen.units[screen.currentIndex].sideLabel+" "
				+ screen.units[screen.currentIndex].posXLabel+" "
				+ screen.units[screen.currentIndex].posYLabel+" "
				+ screen.units[screen.currentIndex].name+" "+"开始行动",
				screen.battleLog);
		screen.chooseAction();
	}
}
