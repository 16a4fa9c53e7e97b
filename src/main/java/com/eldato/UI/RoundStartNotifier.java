/*
 * Callback run when a new flip round starts. For a role that has been in its faction at least two
 * days, it flags an open flip view for reload. When factionId is also positive, it posts a notice
 * stamped with the current server time.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;

class RoundStartNotifier implements ResultCallback {
   @Override
   public void onResult(int code, String text) {
      if(GameData.getInstance().roles[GameData.roleIndex].getFactionDays() >= 2L) {
         if(FactionTurnView.instance != null && GuildActivityScreen.getSharedInstance() != null && GuildActivityScreen.getSharedInstance().panelState == 6) {
            FactionTurnView.instance.needsReload = true;
         }

         if(GameData.getInstance().roles[GameData.roleIndex].factionId > 0) {
            NoticeCenter.getInstance().addNotice("翻翻乐", "新一轮帮派活动<0xff9afc00>翻翻乐</>已开始，请前往翻一翻赢取丰厚奖励吧。", 46, GameData.getServerTime(), 7);
         }
      }

   }
}
