/*
 * Receives the server's text replies to the meridian panel's requests and updates the panel by act
 * code. A 1301 success plays the activation sound, disables the switch and level-up buttons and
 * sets effectState 1. A 1302 success sets effectState 2, restarts the upgrade timer and levels the
 * pulse up. A 1303 success sets the role's skill from the pulse whose id matches pressState.
 * Failures are passed to the city scene's network error handler. After every reply except 1301,
 * busy is cleared, and any exception is printed and swallowed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

final class SkillResponseHandler implements TextDataListener
{
	final MeridianPanel panel;

	SkillResponseHandler(MeridianPanel meridianPanel)
	{
		panel=meridianPanel;
	}
	
	@Override
	public void onText(int act, int result, String data)
	{
		try
		{	
			DebugLog.logVerbose("经脉", "经脉 "
					+ (String) NetManager.cmdNames.get(Integer.valueOf(act))
					+ " result = " + result + " strData = " + data);
			if (result == 0)
			{
				if (act == 1301)
				{
					App.getInstance().playSound(GameData.soundActivate, 100, 1);
					if (panel.switchButton != null)
					{
						panel.switchButton.setEnabled(false);
					}	
					if(panel.levelUpButton != null)
					{
						panel.levelUpButton.setEnabled(false);
					}	
					// Activating state 8 of the first pulse locks the panel; a later successful
					// 1303 unlocks it and shows the guide hint.
					if ((0 == panel.pulseIndex) && (8 == panel.pitchState))
					{
						panel.locked = true;
					}

					panel.effectState = 1;
				}

				if (1302 == act)
				{
					panel.effectState = 2;
					App.getInstance().playSound(GameData.levelUpSound, 100, 1);
					// The cooldown is the pulse's duration at the current pitch state, times 1000;
					// e.g. 30 gives 30000.
					GameData.getInstance().upgradeTimer.restart(
							1000L * panel.pulses[panel.pulseIndex]
									.getDuration(panel.pitchState));
					panel.levelUpPulse();
					LiveAndChallengeData.addLiveProgress(11, 1, 1, true);
					LiveAndChallengeData.addLiveProgress(11, 1, 2, true);
				}
				else
				{
					if (act == 1303)
					{
						DebugLog.logVerbose("经脉", "回调：经脉编号：" + panel.pressState);
						for (int m = 0; m < panel.pulses.length; m++)
						{
							// Only the first pulse whose id equals pressState is applied.
							if (panel.pressState != panel.pulses[m].getId())
								continue;
							GameData.getInstance().roles[GameData.roleIndex].setSkillNum(panel.pulses[m].getBaseAttr());
							DialogUtil.showMessage("切换绝招","当前绝招已经切换为 "+BattleManager2.getSkillName(panel.pulses[m].getBaseAttr()), null);
							if (panel.locked)
							{
								panel.locked = false;
								panel.hintVisible = true;
								panel.guidePending = true;
							}
							break;
						}
					}
				}
			}
			else
			{
				if (act == 1303)
				{
					DebugLog.logVerbose("经脉", "回调：经脉编号：" + panel.pressState);
				}
				if (CityScene.getInstance() != null)
				{
					// If the scene handles the error, the method returns early and busy is cleared
					// as below.
					if(CityScene.getInstance().handleNetworkError(data))
					{
						if (act != 1301)
							panel.busy = false;
						return;	
					}
				}
			}
			if (act != 1301)
			{
				panel.busy = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
