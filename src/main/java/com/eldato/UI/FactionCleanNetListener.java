/*
 * Applies the server's reply to a faction clean request from FactionCleanDialog to the current
 * role in GameData. On success for action 1922, it looks up the reward for the dialog's level.
 * Depending on sweepMode, it either credits one round and starts a cooldown, or credits all
 * remaining rounds plus a bonus and charges gold ingots. Both modes update the button images, may
 * cancel the shared pending timer, and play the reward sound. Every path, including an exception,
 * clears the dialog's requesting flag so that a new request can be sent.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.XianMo_OL.TimerManager;

class FactionCleanNetListener implements TextDataListener {
   final FactionCleanDialog owner;

   FactionCleanNetListener(FactionCleanDialog owner) {
      this.owner = owner;
   }

   @Override
   public void onText(int action, int result, String data) {
      try {
         // This line only logs; cmdNames maps the action code to a readable name.
         DebugLog.logCall(FactionCleanDialog.TAG, "HttpListener_FactionCleanUI", "联网监听act=" + (String)NetManager.cmdNames.get(Integer.valueOf(action)) + ",result=" + result + ",strData=" + data);
         int[] reward;
         if(result == 0) {
            if(action == 1922) {
               // reward[1] is credited per round and the all-rounds path also reads reward[2]; a
               // missing or too-short reward stops here without changing anything.
               reward = this.owner.getRewardInfo(this.owner.currentLevel);
               if(reward == null || reward.length < 2) {
                  this.owner.requesting = false;
                  return;
               }

               if(this.owner.sweepMode == 0) {
                  // single clean: start the cooldown and add the reward once
                  GameData.getInstance().roles[GameData.roleIndex].sweepEndTime = GameData.getServerTime() + this.owner.getVipLevel(this.owner.currentLevel) * 60000;
                  // The cooldown starts from the remaining time, which is the same number of
                  // minutes converted back to milliseconds.
                  FactionCleanDialog.startCooldown(GameData.getInstance().roles[GameData.roleIndex].sweepEndTime - GameData.getServerTime());
                  // The same amount is added to the role's contribution, its faction's exp and its
                  // factionCon.
                  GameData.getInstance().roles[GameData.roleIndex].contribution += reward[1];
                  GameData.getInstance().roles[GameData.roleIndex].faction.exp += reward[1];
                  GameData.getInstance().roles[GameData.roleIndex].factionCon += reward[1];
                  int memberId;
                  // When hasGuildLeader is true, the role's own entry in the faction member list
                  // also gains the points. The loop stops at the first id that matches and changes
                  // nothing if no id matches.
                  if(GameData.getInstance().hasGuildLeader()) {
                     memberId = GameData.getInstance().roles[GameData.roleIndex].roleId;

                     for(int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; ++i) {
                        if(memberId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                           GameData.getInstance().roles[GameData.roleIndex].faction.members[i].points += reward[1];
                           break;
                        }
                     }
                  }

                  Faction.contribute(GameData.getInstance().roles[GameData.roleIndex].faction.level);
                  Partner2 partner = GameData.getInstance().roles[GameData.roleIndex];
                  // The finished round is counted before the check below, so that check compares
                  // the new count.
                  ++partner.factionCleanCount;
                  // Once the level's rounds are done, the all button switches to its ready images
                  // and any pending timer is stopped. The timer is cancelled, removed from
                  // TimerManager, then cleared so it is handled only once.
                  if(GameData.getInstance().roles[GameData.roleIndex].factionCleanCount >= FactionCleanDialog.getRequiredSweeps(this.owner.currentLevel)) {
                     // For example, with 5 required rounds, the fifth single clean brings the
                     // count to 5 and switches these images.
                     this.owner.allButton.setNormalBackground(this.owner.allBtnReadyImage);
                     this.owner.allButton.setFocusBackground(this.owner.allBtnReadyPressImage);
                     if(GameData.getInstance().pendingTimer != null) {
                        GameData.getInstance().pendingTimer.setCancelled(true);
                        TimerManager.getInstance().cancelTimer(GameData.getInstance().pendingTimer);
                        GameData.getInstance().pendingTimer = null;
                     }
                  }

                  // After every successful single clean, the single button goes back to its ready
                  // images.
                  this.owner.singleButton.setNormalBackground(this.owner.singleBtnReadyImage);
                  this.owner.singleButton.setFocusBackground(this.owner.singleBtnReadyPressImage);
                  DialogUtil.showMessage("提示", "恭喜你，功勋增加" + reward[1] + "点", null);
               } else if(this.owner.sweepMode == 1) {
                  // clean all remaining rounds at once, plus the extra reward
                  int requiredSweeps = FactionCleanDialog.getRequiredSweeps(this.owner.currentLevel);
                  // The rounds done are read here, before the count is overwritten further down.
                  int cleanAmount = GameData.getInstance().roles[GameData.roleIndex].factionCleanCount;
                  // For example, reward[1]=10, 5 required rounds, 2 done and reward[2]=30 give
                  // 10*3 + 30 = 60.
                  int gain = reward[1] * (requiredSweeps - cleanAmount) + reward[2];
                  GameData.getInstance().roles[GameData.roleIndex].contribution += gain;
                  GameData.getInstance().roles[GameData.roleIndex].faction.exp += gain;
                  GameData.getInstance().roles[GameData.roleIndex].factionCon += gain;
                  Faction.contribute(GameData.getInstance().roles[GameData.roleIndex].faction.level);
                  // The cost depends on the level and the number of remaining rounds, and it is
                  // deducted by passing its negative to addGoldIngot.
                  int keyCost = this.owner.getKeyCost(this.owner.currentLevel, FactionCleanDialog.getRequiredSweeps(this.owner.currentLevel) - GameData.getInstance().roles[GameData.roleIndex].factionCleanCount);
                  GameData.getInstance().addGoldIngot(1922, 1, -keyCost);
                  // The message recomputes the per-round part while the count still holds its old
                  // value, so it matches the credited amount without the bonus.
                  DialogUtil.showConfirm("提示", "恭喜功勋增加" + reward[1] * (FactionCleanDialog.getRequiredSweeps(this.owner.currentLevel) - GameData.getInstance().roles[GameData.roleIndex].factionCleanCount) + "点功勋|额外获得" + reward[2] + "点功勋！", null, null, 9);
                  // Only at this point is the count set to the required number; every line above
                  // depends on the old count.
                  GameData.getInstance().roles[GameData.roleIndex].factionCleanCount = requiredSweeps;
                  this.owner.singleButton.setNormalBackground(this.owner.singleBtnReadyImage);
                  this.owner.singleButton.setFocusBackground(this.owner.singleBtnReadyPressImage);
                  this.owner.allButton.setNormalBackground(this.owner.allBtnReadyImage);
                  this.owner.allButton.setFocusBackground(this.owner.allBtnReadyPressImage);
                  // This path runs the same timer teardown as the single clean, but without the
                  // count check, because all rounds are now done.
                  if(GameData.getInstance().pendingTimer != null) {
                     GameData.getInstance().pendingTimer.setCancelled(true);
                     TimerManager.getInstance().cancelTimer(GameData.getInstance().pendingTimer);
                     GameData.getInstance().pendingTimer = null;
                  }
               }

               // The sound plays for any sweepMode value once action 1922 succeeds with a usable
               // reward.
               App.getInstance().playSound(GameData.rewardSound, 100, 1);
            }
         } else if(CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(data)) {
            this.owner.requesting = false;
            return;
         }

         this.owner.requesting = false;
      } catch (Exception e) {
         // An exception also clears requesting, so the dialog cannot stay stuck waiting for this
         // reply.
         this.owner.requesting = false;
         e.printStackTrace();
      }

   }
}
