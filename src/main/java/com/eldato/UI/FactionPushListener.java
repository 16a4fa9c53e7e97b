/*
 * Handles pushed events about a member's flip; only act 466 is processed. The flip view must exist
 * and the guild activity screen must be in panel state 6. In that case it resolves the member and
 * reward names and puts them at the front of the rewardTexts/slotLabels history that
 * FactionNetListener also keeps, with the same 24-entry cap. It then records the flip in slotRules
 * and slotAssignments, sets the icon on the flipped slot and shows a message. The payload is a
 * JSON array read as member id, reward id and 1-based slot number. Errors are printed and dropped.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.PulseListener;
import com.eldato.util.Tools;

import org.json.JSONArray;

class FactionPushListener implements PulseListener {
   final FactionTurnView view;

   FactionPushListener( FactionTurnView view) {
      this.view = view;
   }

   @Override
   public void onEvent(int act, String data, boolean flag, long time) {
      try {
         DebugLog.logCall(FactionTurnView.TAG, "PushListener_FactionTwiceHappyUI", "联网监听act=" + act + ",time=" + time + ",strData=" + data);
         if(act == 466) {
            JSONArray array = new JSONArray(data);
            // Indexes 0, 1 and 2 are all read below, so at least three elements are required.
            if(array != null && array.length() >= 3) {
               // In any other screen state the event is ignored and the view's history stays
               // unchanged.
               if(FactionTurnView.instance != null && GuildActivityScreen.getSharedInstance() != null && GuildActivityScreen.getSharedInstance().panelState == 6) {
                  this.view.pendingReward = null;
                  // This overwrites pendingReward, the same field FactionNetListener sets for the
                  // player's own flip.
                  this.view.pendingReward = this.view.getTurnRewards(array.optInt(1));
                  String rewardName = "";
                  String label = "";
                  if(GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
                     int i = 0;

                     while(i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length) {
                        // Scans every member, so the last match wins. If no member matches, label
                        // and rewardName stay empty but the record is still added.
                        if(array.optInt(0) == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                           label = new StringBuilder(String.valueOf(GameData.getInstance().roles[GameData.roleIndex].faction.members[i].name)).append("翻到").toString();
                           rewardName = this.view.getTurnName(array.optInt(1));
                        }

                        ++i;
                     }
                  }

                  if(this.view.rewardTexts == null) {
                     this.view.rewardTexts = new String[2];
                     this.view.rewardTexts[0] = String.valueOf(array.optInt(1));
                     this.view.rewardTexts[1] = rewardName;
                     this.view.slotLabels = new String[1];
                     this.view.slotLabels[0] = label;
                     DebugLog.printStrings(this.view.rewardTexts, "奖励信息");
                  } else {
                     DebugLog.printStrings(this.view.rewardTexts, "奖励信息");
                     // Same rolling cap as FactionNetListener: at 24 texts the array keeps its
                     // length and drops its last two entries and its last label.
                     if(this.view.rewardTexts.length >= 24) {
                        String[] texts = new String[this.view.rewardTexts.length];
                        System.arraycopy(this.view.rewardTexts, 0, texts, 2, this.view.rewardTexts.length - 2);
                        texts[0] = String.valueOf(array.optInt(1));
                        texts[1] = rewardName;
                        this.view.rewardTexts = texts;
                        String[] labels = new String[this.view.slotLabels.length];
                        System.arraycopy(this.view.slotLabels, 0, labels, 1, this.view.slotLabels.length - 1);
                        labels[0] = label;
                        this.view.slotLabels = labels;
                     } else {
                        String[] texts = new String[this.view.rewardTexts.length + 2];
                        System.arraycopy(this.view.rewardTexts, 0, texts, 2, this.view.rewardTexts.length);
                        texts[0] = String.valueOf(array.optInt(1));
                        texts[1] = rewardName;
                        this.view.rewardTexts = texts;
                        String[] labels = new String[this.view.slotLabels.length + 1];
                        System.arraycopy(this.view.slotLabels, 0, labels, 1, this.view.slotLabels.length);
                        labels[0] = label;
                        this.view.slotLabels = labels;
                     }
                  }

                  // Rule rows store the reward id and the slot number as pushed, without the -1
                  // applied for the slots array below.
                  int[] rule = new int[]{array.optInt(1), array.optInt(2)};
                  this.view.slotRules = Tools.appendIntRow(this.view.slotRules, rule);
                  // A pendingReward[0] outside 1 to 6 leaves the slot image unchanged.
                  switch(this.view.pendingReward[0]) {
                  case 1:
                     // The pushed slot number is 1-based, so slot 1 updates slots[0]. A value of 0
                     // or above slots.length throws, and the catch prints it.
                     this.view.slots[array.getInt(2) - 1].setImage(this.view.iconImageA);
                     break;
                  case 2:
                     this.view.slots[array.getInt(2) - 1].setImage(this.view.iconImageC);
                     break;
                  case 3:
                     this.view.slots[array.getInt(2) - 1].setImage(this.view.iconImageB);
                     break;
                  case 4:
                     this.view.slots[array.getInt(2) - 1].setImage(this.view.iconImageD);
                     break;
                  case 5:
                     this.view.slots[array.getInt(2) - 1].setImage(this.view.iconImageE);
                     break;
                  case 6:
                     this.view.slots[array.getInt(2) - 1].setImage(this.view.iconImageF);
                  }

                  // Assignments store the 0-based slot index.
                  int[] assignment = new int[]{array.optInt(1), array.getInt(2) - 1};
                  this.view.slotAssignments = CommonUtils.appendIntRow(this.view.slotAssignments, assignment);
                  // The message is the label followed by the reward name, that is the member name,
                  // then 翻到, then the reward.
                  DialogUtil.showMessage("提示", new StringBuilder(String.valueOf(label)).append(rewardName).toString(), null);
               }

            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
