/*
 * Handles the server's answer to the command 322 upgrade request sent by
 * SkillUpgradeView.sendUpgradeRequest. Every path, including an exception, ends with owner.loading
 * false, so the panel accepts touches again.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Task;
import com.eldato.XianMo_OL.TextDataListener;

class UpgradeResponseListener
  implements TextDataListener
{
  UpgradeResponseListener(SkillUpgradeView owner)
  {
    this.owner = owner;
  }
  
  final SkillUpgradeView owner;
  
  @Override
  public void onText(int action, int result, String text)
  {
    try
    {
      DebugLog.logVerbose("联网", new StringBuilder(String.valueOf(SkillUpgradeView.TAG)).append("联网监听act=").append((String)NetManager.cmdNames.get(Integer.valueOf(action))).append(",result=").append(result).append(",strData=").append(text).toString());
      
      // A success for command 322 runs the effects only if canUpgrade returns true for pageState's
      // selected item. The effects are the level-up sound, the text colour animation via animStep,
      // the item's effect flag, the flash rewind, the bitmap refresh, progress updates and a
      // success dialog.
      if (result == 0) {
        if ((action == 322) && (owner.canUpgrade(owner.pageState.upgradeItems[owner.pageState.selectedIndex]))) {
          App.getInstance().playSound(GameData.levelUpSound, 100, 1);
          
          owner.animStep = -1;
          owner.pageState.playEffect = true;
          owner.flashAnimation.setFrame(0);
          
          owner.refreshStates();
          
          LiveAndChallengeData.addLiveProgress(10, 1, 1, true);
          Task.updateProgress(11, 0);
          
          FunctionMenu.needsRefresh = true;
          
          DialogUtil.showSized("提示", " 升 级 成 功  ！", null, 12);
        }
      } else {
        // On failure CityScene gets the error text first; if it handles it, no dialog is shown.
        if ((CityScene.getInstance() != null) && (CityScene.getInstance().handleNetworkError(text))) {
          owner.loading = false;
          return;
        }
        DialogUtil.showMessage("提示", new StringBuilder(String.valueOf(text)).append(" ！").toString(), null);
      }
    }
    catch (Exception e) {
      owner.loading = false;
      e.printStackTrace();
    }
    owner.loading = false;
  }
}
