/*
 * Dispatches pushed events for the flower-guarding feature by action code, keeping shared state on
 * a GuardFlowerView and in the GameData singleton. Each handled code first appends a timestamped
 * entry to its own lazily created log buffer on the view and hands the whole buffer to
 * ActLogger.logToFile, then updates game state and posts notices. Code 153 starts a countdown
 * whose HelpTimeoutCallback later undoes the button and static fields set here. Codes 151 and 155
 * maintain the escort list and the helped escort, 154 reports robberies, and 156 toggles partner
 * activity. The flag argument gates several counter changes, such as robbery counts on the own
 * escort and help-time totals, while notices are posted regardless.
 */
package com.eldato.UI;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.eldato.util.Tools;

class HelpMessageHandler implements com.eldato.XianMo_OL.PulseListener {
   /**
    * View whose log buffers, protect button, counters, limits and colorTag this handler reads and
    * writes; the handler keeps no state of its own.
    */
   final GuardFlowerView helpManager;

   HelpMessageHandler(GuardFlowerView manager) {
      this.helpManager = manager;
   }

   @Override
   public void onEvent(int action, String data, boolean flag, long time) {
      // The payload format depends on the action: a plain id for 153, a JSON array for 151, a JSON
      // object for 154, and comma-separated ints for 155 and 156. The time argument is only passed
      // on to the notices. Codes other than 151 to 156 are just logged at debug level.
      com.eldato.XianMo_OL.DebugLog.logDebugCall(GuardFlowerView.tag, "strData ==>", new StringBuilder(String.valueOf(data)).append("  act ==>").append(action).toString());
      if (action == 152) {
         // Buffers start null and are created on first use. Because the buffer keeps growing and
         // the whole of it is logged each time, every log call for this code also carries all
         // earlier entries.
         if (this.helpManager.inviteLog == null) {
            this.helpManager.inviteLog = new StringBuffer();
         }

         this.helpManager.inviteLog.append("被邀请协助护花（" + System.currentTimeMillis() + "）:" + data);
         com.eldato.XianMo_OL.ActLogger.logToFile("护花-被邀请协助护花推送推送", 0, 0, this.helpManager.inviteLog.toString(), false);
      } else if (action == 153) {
         if (this.helpManager.acceptLog == null) {
            this.helpManager.acceptLog = new StringBuffer();
         }

         this.helpManager.acceptLog.append("通知有好友接受协助护花邀请（" + System.currentTimeMillis() + "）:" + data);
         com.eldato.XianMo_OL.ActLogger.logToFile("护花-通知有好友接受协助护花邀请推送", 0, 0, this.helpManager.acceptLog.toString(), false);
         // The payload is the accepting player's id. If that id is not among the partners,
         // bellOwnerText is cleared, so the notice below falls back to the unnamed wording.
         int playerId = Tools.parseInt(data);
         if (com.eldato.XianMo_OL.Partner.findById(playerId) != null) {
            GuardFlowerView.bellOwnerText = com.eldato.XianMo_OL.Partner.findById(playerId).getName();
            com.eldato.XianMo_OL.DebugLog.logVerbose(GuardFlowerView.tag, "accept_playerName 1==>" + GuardFlowerView.bellOwnerText);
         } else {
            com.eldato.XianMo_OL.DebugLog.logVerbose(GuardFlowerView.tag, "accept_playerName 2==>" + GuardFlowerView.bellOwnerText);
            GuardFlowerView.bellOwnerText = null;
         }

         // In view state 2 the protect button is disabled; HelpTimeoutCallback re-enables it when
         // the countdown ends.
         if (this.helpManager.viewState == 2 && this.helpManager.protectButton != null) {
            this.helpManager.protectButton.setEnabled(false);
         }

         // gridCount receives the accepting player's id.
         this.helpManager.gridCount = playerId;
         com.eldato.XianMo_OL.DebugLog.logVerbose(GuardFlowerView.tag, "accept_myTime 1==>" + String.valueOf(GuardFlowerView.currentBellOwner) + " accept_time =>" + GuardFlowerView.refreshIntervalMillis);
         // The new countdown of refreshIntervalMillis is stored in the static currentBellOwner,
         // where HelpTimeoutCallback later cancels and clears it. requireNonNull throws
         // NullPointerException if TimerManager has no instance.
         GuardFlowerView.currentBellOwner = new com.eldato.XianMo_OL.CountdownTimer(
            Objects.requireNonNull(com.eldato.XianMo_OL.TimerManager.getInstance()), GuardFlowerView.refreshIntervalMillis, new HelpTimeoutCallback(this)
         );
         com.eldato.XianMo_OL.TimerManager.getInstance().addTimer(GuardFlowerView.currentBellOwner);
         // The player's name is wrapped in colorTag markup when it is known; otherwise a generic
         // notice is posted.
         if (GuardFlowerView.bellOwnerText != null) {
            com.eldato.XianMo_OL.NoticeCenter.getInstance().addNotice("同意协助护花", "<" + this.helpManager.colorTag + ">" + GuardFlowerView.bellOwnerText + "</>同意协助您护花。", 25, time);
         } else {
            com.eldato.XianMo_OL.NoticeCenter.getInstance().addNotice("同意协助护花", "有人同意协助您护花。", 25, time);
         }

         com.eldato.XianMo_OL.DebugLog.logVerbose(GuardFlowerView.tag, "accept_myTime 3==>" + String.valueOf(GuardFlowerView.currentBellOwner));
      } else if (action == 151) {
         if (this.helpManager.startProtectLog == null) {
            this.helpManager.startProtectLog = new StringBuffer();
         }

         this.helpManager.startProtectLog.append("有玩家开始护花（" + System.currentTimeMillis() + "）:" + data);
         com.eldato.XianMo_OL.ActLogger.logToFile("护花-有玩家开始护花推送", 0, 0, this.helpManager.startProtectLog.toString(), false);

         try {
            // The payload describes one escort, read from array index 0. A malformed payload is
            // caught below and only prints a stack trace, so the escort list is left as it was.
            JSONArray jsonArray = new JSONArray(data);
            com.eldato.XianMo_OL.Escort escort = new com.eldato.XianMo_OL.Escort(jsonArray, 0);
            // elapsed is server time since the start of the current day in GMT+8, measured in the
            // units of getServerTime. It is compared inclusively against the view's two window
            // bounds.
            long elapsed = com.eldato.XianMo_OL.GameData.getServerTime()
               - com.eldato.XianMo_OL.CommonUtils.startOfDayGmt8(com.eldato.XianMo_OL.GameData.getServerTime());
            // Inside either daily time window the rewards are raised by a fifth
            if (elapsed >= GuardFlowerView.firstWindowStart && elapsed <= GuardFlowerView.firstWindowEnd
               || elapsed >= GuardFlowerView.secondWindowStart && elapsed <= GuardFlowerView.secondWindowEnd) {
               // Integer division rounds the bonus down, so money 100 becomes 120 and money 7
               // becomes 8. Reputation is raised the same way.
               escort.setMoney(escort.getMoney() + escort.getMoney() / 5);
               escort.setReputation(escort.getReputation() + escort.getReputation() / 5);
            }

            // The list is scanned for an entry with the same player id, so an escort already
            // listed is not added again. A null list skips the scan.
            boolean found = false;

            for (int i = 0;
               com.eldato.XianMo_OL.GameData.getInstance().escortList != null && i < com.eldato.XianMo_OL.GameData.getInstance().escortList.length; i++
            ) {
               if (com.eldato.XianMo_OL.GameData.getInstance().escortList[i].getPlayerId() == escort.getPlayerId()) {
                  found = true;
                  break;
               }
            }

            // Escorts whose player id is the current role, roles[roleIndex], are never added to
            // the list.
            if (!found
               && escort != null
               && escort.getPlayerId()
                  != com.eldato.XianMo_OL.GameData.getInstance().roles[com.eldato.XianMo_OL.GameData.roleIndex].getRoleId()) {
               com.eldato.XianMo_OL.GameData.getInstance().escortList = com.eldato.XianMo_OL.Escort.appendEscort(
                  com.eldato.XianMo_OL.GameData.getInstance().escortList, escort
               );
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      } else if (action == 154) {
         if (this.helpManager.robbedLog == null) {
            this.helpManager.robbedLog = new StringBuffer();
         }

         this.helpManager.robbedLog.append("护花被劫（" + System.currentTimeMillis() + "）:" + data);
         // The helper id is added to the log entry only when an own escort exists.
         if (com.eldato.XianMo_OL.GameData.getInstance().selfEscort != null) {
            this.helpManager.robbedLog
               .append(",协助护花者ID:" + com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getOwnerId());
         }

         com.eldato.XianMo_OL.ActLogger.logToFile("护花-护花被劫推送", 0, 0, this.helpManager.robbedLog.toString(), false);

         try {
            // logid is used for the battle request, bid identifies the robbed escort's player,
            // name is the robber, and result and robpercent decide the outcome. Missing keys yield
            // 0 or an empty string through optInt and optString.
            JSONObject jsonObject = new JSONObject(data);
            int logId = jsonObject.optInt("logid");
            jsonObject.optInt("id");
            int bid = jsonObject.optInt("bid");
            String playerName = jsonObject.optString("name");
            int result = jsonObject.optInt("result");
            int robPercent = jsonObject.optInt("robpercent");
            // A bid equal to the current role id selects the own-escort branch; otherwise the
            // helped escort is checked. A bid matching neither is ignored, as is the own branch
            // when selfEscort is null.
            if (bid == com.eldato.XianMo_OL.GameData.getInstance().roles[com.eldato.XianMo_OL.GameData.roleIndex].getRoleId()) {
               if (com.eldato.XianMo_OL.GameData.getInstance().selfEscort != null) {
                  // Per the notice text, result 2 means the robber was repelled. Any other value
                  // is treated as a defeat with losses.
                  if (result == 2) {
                     String message = "您护送的<"
                        + this.helpManager.colorTag
                        + ">"
                        + com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getDescription()
                        + "</>遭到了<"
                        + this.helpManager.colorTag
                        + ">"
                        + playerName
                        + "</>的拦劫，但您成功击退了TA！";
                     // A positive owner id of a known partner puts the helper's name into the notice.
                     if (com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getOwnerId() > 0
                        && com.eldato.XianMo_OL.Partner.findById(com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getOwnerId()) != null) {
                        com.eldato.XianMo_OL.Partner partner = com.eldato.XianMo_OL.Partner.findById(
                           com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getOwnerId()
                        );
                        message = "您护送的<"
                           + this.helpManager.colorTag
                           + ">"
                           + com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getDescription()
                           + "</>遭到了<"
                           + this.helpManager.colorTag
                           + ">"
                           + playerName
                           + "</>的拦劫，协助您护花的<"
                           + this.helpManager.colorTag
                           + ">"
                           + partner.getName()
                           + "</>成功击退了TA！";
                     }

                     com.eldato.XianMo_OL.NoticeCenter.getInstance().addNotice("被打劫了", message, 25, time);
                     // Both outcomes for an own escort request the battle record through logId.
                     // The helped-escort branch never does.
                     this.helpManager.requestRobBattle(logId);
                  } else {
                     com.eldato.XianMo_OL.DebugLog.logVerbose(
                        GuardFlowerView.tag,
                        "GameData.getInstance().escort_ownEscort.berop_count 1====>"
                           + com.eldato.XianMo_OL.GameData.getInstance().selfEscort.beropCount
                     );
                     // The count changes only when flag is true, so the same push with flag false
                     // just posts the notice.
                     if (flag) {
                        com.eldato.XianMo_OL.GameData.getInstance().selfEscort.beropCount++;
                     }

                     com.eldato.XianMo_OL.DebugLog.logVerbose(
                        GuardFlowerView.tag,
                        "GameData.getInstance().escort_ownEscort.berop_count 2====>"
                           + com.eldato.XianMo_OL.GameData.getInstance().selfEscort.beropCount
                     );
                     // The loss is robRateNum tenths of the escort's money and reputation, using
                     // integer division. For example, money 500 and robRateNum 2 give 500*2/10 =
                     // 100. These values only appear in the notice; the escort's money and
                     // reputation are not changed here.
                     int lostMoney = com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getMoney()
                        * this.helpManager.robRateNum
                        / 10;
                     int lostReputation = com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getReputation()
                        * this.helpManager.robRateNum
                        / 10;
                     // A non-positive robpercent shows zero loss and leaves beropLoss unchanged.
                     // Otherwise, when flag is set, beropLoss grows by a fixed 20.
                     if (robPercent <= 0) {
                        lostReputation = 0;
                        lostMoney = 0;
                     } else if (flag) {
                        com.eldato.XianMo_OL.GameData.getInstance().selfEscort.beropLoss
                           += 20;
                     }

                     com.eldato.XianMo_OL.DebugLog.logVerbose(
                        GuardFlowerView.tag,
                        "被抢劫后：：lostMoney =>"
                           + lostMoney
                           + " lostReputation =>"
                           + lostReputation
                           + " GameData.getInstance().escort_ownEscort.getmoney =>"
                           + com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getMoney()
                           + " GameData.getInstance().escort_ownEscort.getReputation =>"
                           + com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getReputation()
                     );
                     // The same helper test as in the repelled case decides whether the notice
                     // says the helper or the player was defeated.
                     if (com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getOwnerId() > 0
                        && com.eldato.XianMo_OL.Partner.findById(com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getOwnerId()) != null) {
                        com.eldato.XianMo_OL.Partner partner = com.eldato.XianMo_OL.Partner.findById(
                           com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getOwnerId()
                        );
                        com.eldato.XianMo_OL.NoticeCenter.getInstance()
                           .addNotice(
                              "被打劫了",
                              "您护送的<"
                                 + this.helpManager.colorTag
                                 + ">"
                                 + com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getDescription()
                                 + "</>遭到了<"
                                 + this.helpManager.colorTag
                                 + ">"
                                 + playerName
                                 + "</>的拦劫，协助您护花的<"
                                 + this.helpManager.colorTag
                                 + ">"
                                 + partner.getName()
                                 + "</>不幸战败了。损失：|<img>/ui/menu_icon_yl.png</> <0xffffffff>"
                                 + lostMoney
                                 + "</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>"
                                 + lostReputation
                                 + "</>",
                              25,
                              time
                           );
                     } else {
                        com.eldato.XianMo_OL.NoticeCenter.getInstance()
                           .addNotice(
                              "被打劫了",
                              "您护送的<"
                                 + this.helpManager.colorTag
                                 + ">"
                                 + com.eldato.XianMo_OL.GameData.getInstance().selfEscort.getDescription()
                                 + "</>遭到了<"
                                 + this.helpManager.colorTag
                                 + ">"
                                 + playerName
                                 + "</>的拦劫，您不幸战败了。损失：|<img>/ui/menu_icon_yl.png</> <0xffffffff>"
                                 + lostMoney
                                 + "</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>"
                                 + lostReputation
                                 + "</>",
                              25,
                              time
                           );
                     }

                     this.helpManager.requestRobBattle(logId);
                  }
               }
            } else if (com.eldato.XianMo_OL.GameData.getInstance().helpEscort != null
               && bid == com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getPlayerId()
               && com.eldato.XianMo_OL.GameData.getInstance().helpEscort != null) {
               // Repelled notices name the owner from the partner list, while the defeat notices
               // below use helpEscort.roleName.
               com.eldato.XianMo_OL.Partner owner = com.eldato.XianMo_OL.Partner.findById(
                     com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getPlayerId()
                  );
               String ownerName = owner != null ? owner.getName() : null;
               if (result == 2) {
                  if (ownerName != null) {
                     com.eldato.XianMo_OL.NoticeCenter.getInstance()
                        .addNotice(
                           "被打劫了",
                           "您协助<"
                              + this.helpManager.colorTag
                              + ">"
                              + ownerName
                              + "</>护送<"
                              + this.helpManager.colorTag
                              + ">"
                              + com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getDescription()
                              + "</>遭到了<"
                              + this.helpManager.colorTag
                              + ">"
                              + playerName
                              + "</>的拦截，但您成功击退了TA！",
                           25,
                           time
                        );
                  } else {
                     com.eldato.XianMo_OL.NoticeCenter.getInstance()
                        .addNotice(
                           "被打劫了",
                           "您协助护送<"
                              + this.helpManager.colorTag
                              + ">"
                              + com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getDescription()
                              + "</>遭到了<"
                              + this.helpManager.colorTag
                              + ">"
                              + playerName
                              + "</>的拦截，但您成功击退了TA！",
                           25,
                           time
                        );
                  }
               } else {
                  // The helped escort's robbery count rises on every defeat, whatever the value of
                  // flag.
                  com.eldato.XianMo_OL.GameData.getInstance().helpEscort.beropCount
                  ++;
                  if (com.eldato.XianMo_OL.GameData.getInstance().helpEscort.roleName != null) {
                     com.eldato.XianMo_OL.NoticeCenter.getInstance()
                        .addNotice(
                           "被打劫了",
                           "您协助<"
                              + this.helpManager.colorTag
                              + ">"
                              + com.eldato.XianMo_OL.GameData.getInstance().helpEscort.roleName
                              + "</>护送<"
                              + this.helpManager.colorTag
                              + ">"
                              + com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getDescription()
                              + "</>遭到了<"
                              + this.helpManager.colorTag
                              + ">"
                              + playerName
                              + "</>的拦截，您不幸战败了！",
                           25,
                           time
                        );
                  } else {
                     com.eldato.XianMo_OL.NoticeCenter.getInstance()
                        .addNotice(
                           "被打劫了",
                           "您协助护送<"
                              + this.helpManager.colorTag
                              + ">"
                              + com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getDescription()
                              + "</>遭到了<"
                              + this.helpManager.colorTag
                              + ">"
                              + playerName
                              + "</>的拦截，您不幸战败了！",
                           25,
                           time
                        );
                  }
               }
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      } else if (action == 155) {
         if (this.helpManager.helperStartLog == null) {
            this.helpManager.helperStartLog = new StringBuffer();
         }

         this.helpManager.helperStartLog.append("通知协助者被护送的对象出发了（" + System.currentTimeMillis() + "）:" + data);
         com.eldato.XianMo_OL.ActLogger.logToFile("护花-通知协助者被护送的对象出发了推送", 0, 0, this.helpManager.helperStartLog.toString(), false);
         com.eldato.XianMo_OL.DebugLog.logVerbose(GuardFlowerView.tag, "通知协助者被护送的对象出发了 ===");
         // The payload holds the escorted player's id and an optional second value, used as the
         // first Escort constructor argument (1 when absent). For example, "12,5" gives id 12 and
         // 5. A null result skips the whole branch.
         int[] values = Tools.splitToInts(data, ",");
         if (values != null) {
            // selectedSlot is set to 1 here; HelpTimeoutCallback sets it back to -1.
            this.helpManager.selectedSlot = 1;
            com.eldato.XianMo_OL.DebugLog.logVerbose(
               GuardFlowerView.tag,
               "GameData.getInstance().gallants_helpTimes 1====>" + com.eldato.XianMo_OL.GameData.getInstance().gallantsHelpTimes
            );
            // With flag set, the help count rises by one but is capped at helpLimit. With a limit
            // of 3, a count of 3 becomes 4 and is set back to 3. Live progress is still added once
            // per flagged push, even when the count is capped.
            if (flag) {
               com.eldato.XianMo_OL.GameData.getInstance().gallantsHelpTimes++;
               if (com.eldato.XianMo_OL.GameData.getInstance().gallantsHelpTimes > this.helpManager.helpLimit) {
                  com.eldato.XianMo_OL.GameData.getInstance().gallantsHelpTimes = this.helpManager.helpLimit;
               }

               com.eldato.XianMo_OL.LiveAndChallengeData.addLiveProgress(14, 1, 1, true);
            }

            com.eldato.XianMo_OL.DebugLog.logVerbose(
               GuardFlowerView.tag,
               "GameData.getInstance().gallants_helpTimes 2====>" + com.eldato.XianMo_OL.GameData.getInstance().gallantsHelpTimes
            );
            RewardPanel.setRefreshFlags(true);
            com.eldato.XianMo_OL.Partner partner = com.eldato.XianMo_OL.Partner.findById(values[0]);
            // A helped escort is built only when none exists. An existing one is reused, and its
            // player id is overwritten below.
            if (com.eldato.XianMo_OL.GameData.getInstance().helpEscort == null) {
               com.eldato.XianMo_OL.GameData.getInstance().helpEscort = new com.eldato.XianMo_OL.Escort(
                  values.length > 1 ? values[1] : 1, 1, partner != null ? partner.getPower() : 0
               );
            }

            if (com.eldato.XianMo_OL.GameData.getInstance().helpEscort != null) {
               com.eldato.XianMo_OL.GameData.getInstance().helpEscort.setPlayerId(values[0]);

               // If the escort list already holds this player, helpEscort becomes that same list
               // object. Later changes such as setOwnerId and roleName then also apply to the list
               // entry.
               for (int ix = 0;
                  com.eldato.XianMo_OL.GameData.getInstance().escortList != null && ix < com.eldato.XianMo_OL.GameData.getInstance().escortList.length;
                  ix++
               ) {
                  if (com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getPlayerId()
                     == com.eldato.XianMo_OL.GameData.getInstance().escortList[ix].getPlayerId()) {
                     com.eldato.XianMo_OL.GameData.getInstance().helpEscort = com.eldato.XianMo_OL.GameData.getInstance().escortList[ix];
                     break;
                  }
               }

               // The owner id records the current role, matching how selfEscort's owner id names
               // the helper in code 154.
               com.eldato.XianMo_OL.GameData.getInstance().helpEscort
                  .setOwnerId(com.eldato.XianMo_OL.GameData.getInstance().roles[com.eldato.XianMo_OL.GameData.roleIndex].getRoleId());
               if (partner != null) {
                  com.eldato.XianMo_OL.GameData.getInstance().helpEscort.roleName = partner.getName();
               }
            }

            // helpEscort is non-null here on every path through the block above. The notice names
            // the helped player only when a partner matched.
            if (com.eldato.XianMo_OL.GameData.getInstance().helpEscort.roleName != null) {
               com.eldato.XianMo_OL.NoticeCenter.getInstance()
                  .addNotice(
                     "协助护花开始",
                     "您协助<"
                        + this.helpManager.colorTag
                        + ">"
                        + com.eldato.XianMo_OL.GameData.getInstance().helpEscort.roleName
                        + "</>开始护花了！",
                     25,
                     time
                  );
            } else {
               com.eldato.XianMo_OL.NoticeCenter.getInstance().addNotice("协助护花开始", "您协助好友开始护花了！", 25, time);
            }
         }
      } else if (action == 156) {
         if (this.helpManager.helperStateLog == null) {
            this.helpManager.helperStateLog = new StringBuffer();
         }

         this.helpManager.helperStateLog.append("有好友协助护送状态改变（" + System.currentTimeMillis() + "）:" + data);
         com.eldato.XianMo_OL.ActLogger.logToFile("护花-有好友协助护送状态改变推送", 0, 0, this.helpManager.helperStateLog.toString(), false);
         com.eldato.XianMo_OL.DebugLog.logVerbose(GuardFlowerView.tag, "有好友协助护送状态改变 ===>" + data);
         // The payload needs at least two ints, a partner id and a state. For example, "12,0"
         // makes partner 12 inactive, while "12,1" makes it active and raises its level by one.
         // Shorter payloads are ignored.
         int[] values = Tools.splitToInts(data, ",");
         if (values != null && values.length >= 2) {
            for (int ix = 0;
               com.eldato.XianMo_OL.GameData.getInstance().partnerList != null && ix < com.eldato.XianMo_OL.GameData.getInstance().partnerList.length;
               ix++
            ) {
               com.eldato.XianMo_OL.DebugLog.logVerbose(
                  GuardFlowerView.tag,
                  "i =>"
                     + ix
                     + "  id =>"
                     + com.eldato.XianMo_OL.GameData.getInstance().partnerList[ix].getId()
                     + "inhelpArr[0]=>"
                     + values[0]
                     + "  name=>"
                     + com.eldato.XianMo_OL.GameData.getInstance().partnerList[ix].getName()
               );
               // Every partner with a matching id is updated; the loop does not stop at the first
               // match.
               if (com.eldato.XianMo_OL.GameData.getInstance().partnerList[ix].getId() == values[0]) {
                  if (values[1] == 0) {
                     com.eldato.XianMo_OL.GameData.getInstance().partnerList[ix].setActive(false);
                     com.eldato.XianMo_OL.DebugLog.logVerbose(
                        GuardFlowerView.tag,
                        "有好友协助护送状态改变 ===1>"
                           + com.eldato.XianMo_OL.GameData.getInstance().partnerList[ix].isActive()
                           + "  name=>"
                           + com.eldato.XianMo_OL.GameData.getInstance().partnerList[ix].getName()
                     );
                  } else {
                     com.eldato.XianMo_OL.GameData.getInstance().partnerList[ix].setActive(true);
                     com.eldato.XianMo_OL.GameData.getInstance().partnerList[ix]
                        .setLevel(com.eldato.XianMo_OL.GameData.getInstance().partnerList[ix].getLevel() + 1);
                     com.eldato.XianMo_OL.DebugLog.logVerbose(
                        GuardFlowerView.tag,
                        "有好友协助护送状态改变 ===2>"
                           + com.eldato.XianMo_OL.GameData.getInstance().partnerList[ix].isActive()
                           + "  name=>"
                           + com.eldato.XianMo_OL.GameData.getInstance().partnerList[ix].getName()
                     );
                  }
               }
            }
         }
      }
   }
}
