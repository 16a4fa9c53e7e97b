/*
 * Dispatches world boss server replies by action id and result code, and writes the results into
 * WorldBossUI fields, its static timers and logs, and GameData. Attack replies (2352/2502) store
 * the result and damage and move the screen into its battle state. They also arm a wait timer
 * whose HideLoadingCallback re-shows the skip button, and a revive timer whose
 * CloseMessageCallback closes a dialog. Revive (2353) charges gold ingots. Data fetch (2354/2504)
 * rebuilds the boss stats, other players and ranking, then flags the screen for re-init. Leave
 * (2355/2505) logs the reply and changes scene. Failed attacks move the player to a random spot
 * and reset the battle flags.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles server replies for the world boss screen. Every path, a network error that CityScene
 * consumes too, ends by clearing screen.waiting, even when parsing throws.
 */
class BossBattleListener implements TextDataListener {
   /**
    * Both timer callbacks reach the screen through this field.
    */
   final WorldBossUI screen;

   BossBattleListener(WorldBossUI screen) { this.screen = screen; }

   @Override
   public void onText(int actId, int result, String data) {
      try {
         DebugLog.logCall(WorldBossUI.TAG, "HttpListener_game", "联网监听act=" + NetManager.cmdNames.get(actId) + ",result=" + result + ",strData=" + data);
         // A result of 0 is success; any other value takes the error branch below.
         if (result == 0) {
            if (actId == 2352 || actId == 2502) {
               DebugLog.logVerbose(WorldBossUI.TAG, " ============== 发送BOSS战斗成功");
               DebugLog.logVerbose(WorldBossUI.TAG, "发送BOSS战斗数据 ==>" + data);
               screen.battleJson = new JSONObject(data);
               // optInt yields 0 for missing keys, so a reply without "damage" adds nothing to
               // bossSelfValue.
               screen.actionType = screen.battleJson.optInt("result");
               screen.lastDamage = screen.battleJson.optInt("damage");
               GameData.getInstance().bossSelfValue += screen.lastDamage;
               screen.state = 2;
               screen.battlePhase = 1;
               screen.autoFight = false;
               // There is only ever one wait timer. The first attack creates it, and later attacks
               // hide the skip button and restart it, so the button reappears defaultDelayMs after
               // the latest attack.
               if (screen.waitTimer == null) {
                  screen.waitTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), screen.defaultDelayMs, new HideLoadingCallback(this));
                  TimerManager.getInstance().addTimer(screen.waitTimer);
               } else {
                  if (screen.skipBtn != null) {
                     screen.skipBtn.setVisible(false);
                  }

                  screen.waitTimer.restart(screen.defaultDelayMs);
               }

               // The previous revive timer is cancelled before it is replaced, so only the newest
               // close-dialog timer stays pending.
               if (WorldBossUI.reviveTimer != null) {
                  TimerManager.getInstance().cancelTimer(WorldBossUI.reviveTimer);
               }

               WorldBossUI.reviveTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), WorldBossUI.countdownDuration, new CloseMessageCallback(this));
               TimerManager.getInstance().addTimer(WorldBossUI.reviveTimer);
            } else if (actId != 2351 && actId != 2501) {
               if (actId == 2353) {
                  screen.reviveButton.setEnabled(false);
                  // The cost grows by 5 per earlier revive and is capped at maxCost. For example,
                  // reviveCount 3 gives 3*5+10 = 25, and with maxCost 20 only 20 is deducted. The
                  // count rises afterwards, so the next revive costs 5 more.
                  int cost = GameData.getInstance().reviveCount * 5 + 10;
                  int deduct = cost > screen.maxCost ? screen.maxCost : cost;
                  GameData.getInstance().addGoldIngot(2353, -1, -deduct);
                  GameData.getInstance().reviveCount++;
                  // A revive cancels the pending CloseMessageCallback timer and clears the static
                  // field.
                  TimerManager.getInstance().cancelTimer(WorldBossUI.reviveTimer);
                  WorldBossUI.reviveTimer = null;
               } else if (actId != 2354 && actId != 2504) {
                  if (actId == 2355 || actId == 2505) {
                     // leaveLog is created once and grows with every leave, and the whole
                     // accumulated text is written each time.
                     if (WorldBossUI.leaveLog == null) {
                        WorldBossUI.leaveLog = new StringBuffer();
                     }

                     WorldBossUI.leaveLog.append("|离开世界BOSS：" + data);
                     ActLogger.logToFile("离开世界BOSS", 0, 0, WorldBossUI.leaveLog.toString(), false);
                     CityScene.getInstance().animEnabled = true;
                     // 2505 enters scene 0, while 2355 switches back to the current city id with
                     // argument 3. The screen is closed in both cases.
                     if (actId == 2505) {
                        CityScene.getInstance().enterScene(0);
                        this.screen.close();
                     } else {
                        CityScene.getInstance().switchScene(CityScene.getInstance().cityInfo.getId(), 3);
                        this.screen.close();
                     }
                  }
               } else {
                  // fetchLog works like leaveLog: every fetch is appended and the full text is
                  // logged.
                  if (WorldBossUI.fetchLog == null) {
                     WorldBossUI.fetchLog = new StringBuffer();
                  }

                  WorldBossUI.fetchLog.append("|世界BOSS获取数据：" + data);
                  ActLogger.logToFile("世界BOSS获取数据", 0, 0, WorldBossUI.fetchLog.toString(), false);
                  DebugLog.logVerbose(WorldBossUI.TAG, "世界BOSS获取数据 ==>" + data);
                  JSONObject root = new JSONObject(data);
                  if (root != null) {
                     JSONArray bossArr = root.optJSONArray("boss");
                     // Only four entries are required, yet indexes 6–9 are read too; optInt
                     // returns 0 for any index past the array's end. Indexes 4 and 5 are not read.
                     if (bossArr != null && bossArr.length() >= 4) {
                        GameData.getInstance().bossHp = bossArr.optInt(0);
                        GameData.getInstance().bossSecond = bossArr.optInt(1);
                        GameData.getInstance().bossThird = bossArr.optInt(2);
                        GameData.getInstance().bossFourth = bossArr.optInt(3);
                        screen.tempMaxHp = bossArr.optInt(6);
                        screen.tempComAtk = bossArr.optInt(7);
                        screen.tempSkAtk = bossArr.optInt(8);
                        screen.tempMaAtk = bossArr.optInt(9);
                     }

                     JSONArray roleArr = root.optJSONArray("role");
                     // The list is reset before rebuilding so it holds only this reply's players.
                     // It stays null when "role" is absent or lists only the player's own role.
                     GameData.getInstance().bossPlayers = null;
                     if (roleArr != null) {
                        for (int roleIdx = 0; roleIdx < roleArr.length(); roleIdx++) {
                           JSONArray row = roleArr.getJSONArray(roleIdx);
                           // skip the player's own role
                           if (!row.optString(1).equals(GameData.getInstance().roles[GameData.roleIndex].name)) {
                              Partner2 partner = new Partner2(Tools.parseInt(row.optString(0)), 5, 25);
                              partner.name = row.optString(1);
                              // Rows with at least five cells carry level, rotation and name text;
                              // shorter rows keep Partner2's defaults.
                              if (row.length() > 4) {
                                 partner.levelValue = row.optInt(2);
                                 partner.rotationType = row.optInt(3);
                                 partner.nameText = row.optString(4);
                              }

                              GameData.getInstance().bossPlayers = CommonUtils.append5(GameData.getInstance().bossPlayers, partner);
                           }
                        }
                     }

                     GameData.getInstance().worldBossRoles = null;
                     JSONArray rankArr = root.optJSONArray("rank");
                     if (rankArr != null) {
                        // A fresh n×5 table replaces rankRows. Each row fills only as many cells
                        // as it has, and the remaining cells stay null. Without a "rank" array the
                        // previous rankRows stay in place and are still copied to worldBossPlayers
                        // below.
                        screen.rankRows = new String[rankArr.length()][5];

                        for (int rankIdx = 0; rankIdx < rankArr.length(); rankIdx++) {
                           JSONArray row = rankArr.getJSONArray(rankIdx);

                           for (int cellIdx = 0; cellIdx < row.length(); cellIdx++) {
                              screen.rankRows[rankIdx][cellIdx] = row.optString(cellIdx);
                           }
                        }
                     }

                     GameData.getInstance().worldBossPlayers = screen.rankRows;
                  }

                  // This runs after every successful fetch, even when "boss", "role" or "rank"
                  // were missing.
                  screen.initEnemyBox();
                  screen.needsInit = true;
               }
            }
         } else {
            // When CityScene handles the error, this clears waiting and returns at once.
            if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(data)) {
               screen.waiting = false;
               return;
            }

            // Among failures, only a data fetch sets needsInit; failures other than attacks just
            // clear waiting below.
            if (actId != 2352 && actId != 2502) {
               if (actId == 2354 || actId == 2504) {
                  screen.needsInit = true;
               }
            } else {
               DebugLog.logVerbose(WorldBossUI.TAG, " ============== 发送BOSS战斗失败");
               // The sprite is placed at random with x between battleRect[0] and battleRect[0]+battleRect[2],
               // and y between battleRect[1] and battleRect[1]+battleRect[3]. For example,
               // {100,200,400,50} gives x in 100..500 and y in 200..250. The camera then follows
               // the sprite.
               int x = CommonUtils.randomInt(GameData.getInstance().bossRect[0], GameData.getInstance().bossRect[0] + GameData.getInstance().bossRect[2]);
               int y = CommonUtils.randomInt(GameData.getInstance().bossRect[1], GameData.getInstance().bossRect[1] + GameData.getInstance().bossRect[3]);
               GameData.getInstance().roles[GameData.roleIndex].posX = (short)x;
               GameData.getInstance().roles[GameData.roleIndex].posY = (short)y;
               CityScene.getInstance().updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX, GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
               DialogUtil.showMessage("提示", data, null);
               // After a failed attack, the battle flags are reset and any battle timer is marked
               // finished and cancelled before the loading view is hidden.
               screen.battleReady = true;
               screen.inBattle = false;
               if (screen.battleTimer != null) {
                  screen.battleTimer.setFinished(true);
                  TimerManager.getInstance().cancelTimer(screen.battleTimer);
                  screen.battleTimer = null;
               }

               App.getInstance().getLoadView().hide();
            }
         }

         screen.waiting = false;
      } catch (Exception e) {
         // The exception is only printed, so any fields assigned before the failure keep their new
         // values.
         screen.waiting = false;
         e.printStackTrace();
      }
   }
}
