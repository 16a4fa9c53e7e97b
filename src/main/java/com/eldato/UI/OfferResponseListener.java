/*
 * Applies the reply to an offer request. On result 0 for act 1919, it charges the chosen offer
 * locally, adds each reward pair, records offerLevel, plays a sound, shows the gains and adds
 * activity progress. On any other result, CityScene may handle the error. Every path, including an
 * exception, clears the panel's requesting flag, so touches reach the panel again.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class OfferResponseListener
  implements TextDataListener
{
  final IncenseOfferingPanel panel;
  
  OfferResponseListener(IncenseOfferingPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void onText(int act, int result, String strData)
  {
    try
    {
      // The command name is used only in the log line below.
      String str = (String) NetManager.cmdNames.get(Integer.valueOf(act));
      
      DebugLog.logCall(IncenseOfferingPanel.TAG, "HttpListener_game", "联网监听act=" + str + ",result=" + result + ",strData=" + strData);
      if (result == 0)
      {
        if (act == 1919)
        {
          // Deduct the cost of the chosen incense
          if (this.panel.selectedLevel == 1) {
            // Offer 1 is charged in money and offers 2 and 3 in gold ingots, each by the negated
            // element 1 of that offer's attrs.
            GameData.getInstance().addMoney(1919, 1, -this.panel.getAttrs(1)[1]);
          } else if (this.panel.selectedLevel == 2) {
            GameData.getInstance().addGoldIngot(1919, 1, -this.panel.getAttrs(2)[1]);
          } else if (this.panel.selectedLevel == 3) {
            GameData.getInstance().addGoldIngot(1919, 1, -this.panel.getAttrs(3)[1]);
          }
          int[][] arrayOfInt = this.panel.getBonuses(this.panel.selectedLevel);
          if (arrayOfInt != null)
          {
            // Each pair is a type and an amount: type 1 adds reputation, type 2 raises the role's
            // factionCon, the faction's exp and the role's contribution, and any other type is
            // skipped.
            for (int j = 0; j < arrayOfInt.length; j++) {
              if (arrayOfInt[j][0] == 1) {
                GameData.getInstance().addReputation(1919, 1, arrayOfInt[j][1]);
              } else if (arrayOfInt[j][0] == 2)
              {
                GameData.getInstance().roles[GameData.roleIndex].factionCon += arrayOfInt[j][1];
                GameData.getInstance().roles[GameData.roleIndex].faction.exp += arrayOfInt[j][1];
                GameData.getInstance().roles[GameData.roleIndex].contribution += arrayOfInt[j][1];
                int k;
                // When hasGuildLeader is true, the member entry whose id equals the role's roleId
                // also gains the points, and the search stops at the first match.
                if (GameData.getInstance().hasGuildLeader())
                {
                  k = GameData.getInstance().roles[GameData.roleIndex].roleId;
                  for (int m = 0; m < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; m++) {
                    if (k == GameData.getInstance().roles[GameData.roleIndex].faction.members[m].id)
                    {
                      GameData.getInstance().roles[GameData.roleIndex].faction.members[m].points += arrayOfInt[j][1];
                      break;
                    }
                  }
                }
                // Called once for each type-2 pair, with the faction's level.
                Faction.contribute(GameData.getInstance().roles[GameData.roleIndex].faction.level);
              }
            }
            // Setting offerLevel switches draw to the effect animation and stops touches from
            // reaching the offer buttons.
            GameData.getInstance().roles[GameData.roleIndex].offerLevel = this.panel.selectedLevel;
            
            App.getInstance().playSound(GameData.successSoundId, 100, 1);
            // The message reads pairs 0 and 1 by position, whatever their types; for pairs {1,50}
            // and {2,20}, it shows 50 and 20.
            DialogUtil.showMessage("提示", "上香成功，声望+" + arrayOfInt[0][1] + "，功勋+" + arrayOfInt[1][1], null);
            
            LiveAndChallengeData.addLiveProgress(24, 1, 1, true);
          }
        }
      }
      else if ((CityScene.getInstance() != null) && (CityScene.getInstance().handleNetworkError(strData))) {
        // Returns after clearing the flag when CityScene handled the error; an unhandled error
        // falls through to the same reset below.
        this.panel.requesting = false;
        return;
      }
      this.panel.requesting = false;
    }
    catch (Exception e)
    {
      this.panel.requesting = false;
      e.printStackTrace();
    }
  }
}
