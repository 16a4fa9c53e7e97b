/*
 * Routes a numeric step code from a battle callback to the matching BattleManager2 step. Codes 0
 * to 8 each select one step, and any other code is ignored.
 */
package com.eldato.XianMo_OL;

class BattleActionHandler implements ResultCallback
{
	final BattleManager2 screen;
	
	BattleActionHandler(BattleManager2 manager2)
	{
		screen = manager2;
	}
	
	@Override
	public void onResult(int status, String data)
	{
		if(status == 0)
		{
			screen.applyStatusToTargets();
		}
		else if(status == 1)
		{
			screen.applyDebuffToTargets();
		}
		else if(status == 2)
		{
			// Codes 2 and 3 both call applySkillEffects with the acting unit's first-row ids and
			// remaining rows, from its skill table or its effect table, and pass the code itself
			// through.
			screen.applySkillEffects(screen.units[screen.currentIndex].effectSet.firstSkillIds, screen.units[screen.currentIndex].effectSet.skillRows, status);
		}
		else if(status == 3)
		{
			screen.applySkillEffects(screen.units[screen.currentIndex].effectSet.firstEffectIds, screen.units[screen.currentIndex].effectSet.effectRows, status);
		}
		else if(status == 4)
		{
			screen.performNormalAttack();
		}
		else if(status == 5)
		{
			screen.applyCounterDamage();
		}
		else if(status == 6)
		{
			screen.nextAction();
		}
		else if(status == 7)
		{
			// Only code 7 uses the data string, handing it to removeUnitAt.
			screen.removeUnitAt(data);
		}
		else if(status == 8)
		{
			screen.chooseAction();
		}
	}

}
