/*
 * Result callback that ignores its code and data, reloads the fight configuration, and then
 * restarts three FactionBattlePanel countdowns. Each countdown gets the time remaining from the
 * current server time to a GuildActivityScreen time, which is negative once that time has passed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class RefreshCallback3 implements ResultCallback {
   @Override
   public void onResult(int code, String data) {
      FactionFightPanel.loadFightConfig();
      FactionBattlePanel.startCountdown(GuildActivityScreen.eventStartTime - GameData.getServerTime());
      FactionBattlePanel.startBattleCountdown(GuildActivityScreen.rewardWindowStart - GameData.getServerTime());
      FactionBattlePanel.startRankCountdown(GuildActivityScreen.rewardWindowEnd - GameData.getServerTime());
   }
}
