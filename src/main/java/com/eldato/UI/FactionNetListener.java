/*
 * Handles server replies for the faction flip game and writes the results into the shared
 * FactionTurnView state that the view draws from. A successful flip reply picks the icon for the
 * flip animation, starts the animation while locking input, and puts the reward at the front of
 * the text history. A slot-record reply rebuilds the flipped slots, and a history reply appends
 * past flips by faction members. Like FactionPushListener, it keeps rewardTexts and slotLabels in
 * step: two text entries (reward id, then reward name) for each label. Successful replies clear
 * requestPending. Failed 1924 and 1925 replies call view.requestFlipRecord or
 * view.requestRewardInfo and show the connecting indicator.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.util.Tools;

import org.json.JSONArray;

// 接收数据
class FactionNetListener implements TextDataListener {
   final FactionTurnView view;

   FactionNetListener( FactionTurnView view) {
      this.view = view;
   }

   @Override
   public void onText(int act, int result, String data) {
      try {
         // cmdNames only maps act to a readable name for the log line.
         DebugLog.logCall(FactionTurnView.TAG, "HttpListener_FactionTwiceHappyUI", "联网监听act=" + (String)NetManager.cmdNames.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + data);
         if(result == 0) { // 联网操作成功
            int rewardId;
            int i;
            JSONArray row;
            if(act == 1923) {  // 翻格确认
               // data is the bare reward id as text. A body that is not a number throws
               // NumberFormatException, and the catch at the end handles it by clearing
               // requestPending.
               rewardId = Integer.parseInt(data); // 本次获得的奖励
               String label = new StringBuilder(String.valueOf(GameData.getInstance().roles[GameData.roleIndex].name)).append("翻到").toString();
               String rewardName = "";
               this.view.pendingReward = null;
               // The first element of the returned array chooses the icon in the switch below.
               this.view.pendingReward = this.view.getTurnRewards(rewardId);
               // Values 1 to 6 each pick an icon; note that 2 uses iconImageC and 3 uses
               // iconImageB. Any other value keeps the previous flipInImage and leaves rewardName
               // empty.
               switch(this.view.pendingReward[0]) {
               case 1:
                  this.view.flipInImage = this.view.iconImageA;
                  rewardName = new StringBuilder(String.valueOf(rewardName)).append(this.view.getTurnName(rewardId)).toString();
                  break;
               case 2:
                  this.view.flipInImage = this.view.iconImageC;
                  rewardName = new StringBuilder(String.valueOf(rewardName)).append(this.view.getTurnName(rewardId)).toString();
                  break;
               case 3:
                  this.view.flipInImage = this.view.iconImageB;
                  rewardName = new StringBuilder(String.valueOf(rewardName)).append(this.view.getTurnName(rewardId)).toString();
                  break;
               case 4:
                  this.view.flipInImage = this.view.iconImageD;
                  rewardName = new StringBuilder(String.valueOf(rewardName)).append(this.view.getTurnName(rewardId)).toString();
                  break;
               case 5:
                  this.view.flipInImage = this.view.iconImageE;
                  rewardName = new StringBuilder(String.valueOf(rewardName)).append(this.view.getTurnName(rewardId)).toString();
                  break;
               case 6:
                  this.view.flipInImage = this.view.iconImageF;
                  rewardName = new StringBuilder(String.valueOf(rewardName)).append(this.view.getTurnName(rewardId)).toString();
               }

               this.view.flipOut = true;  // 启动翻翻乐动画
               this.view.inputLocked = true;
               // Resets all three scale factors to 1.0 so the animation starts from full size.
               this.view.scale = this.view.scaleX = this.view.scaleY = 1.0F;
               // First record: create both arrays, holding one text pair and one label.
               if(this.view.rewardTexts == null) {
                  this.view.rewardTexts = new String[2];
                  this.view.rewardTexts[0] = String.valueOf(rewardId);
                  this.view.rewardTexts[1] = rewardName;
                  this.view.slotLabels = new String[1];
                  this.view.slotLabels[0] = label;
               } else if(this.view.rewardTexts.length >= 24) {
                  String[] texts = new String[this.view.rewardTexts.length];
                  System.arraycopy(this.view.rewardTexts, 0, texts, 2, this.view.rewardTexts.length - 2);
                  texts[0] = String.valueOf(rewardId);
                  texts[1] = rewardName;
                  this.view.rewardTexts = texts;
                  String[] labels = new String[this.view.slotLabels.length];
                  System.arraycopy(this.view.slotLabels, 0, labels, 1, this.view.slotLabels.length - 1);
                  labels[0] = label;
                  this.view.slotLabels = labels;
               } else {
                  String[] texts = new String[this.view.rewardTexts.length + 2];
                  System.arraycopy(this.view.rewardTexts, 0, texts, 2, this.view.rewardTexts.length);
                  texts[0] = String.valueOf(rewardId);
                  texts[1] = rewardName;
                  this.view.rewardTexts = texts;
                  String[] labels = new String[this.view.slotLabels.length + 1];
                  System.arraycopy(this.view.slotLabels, 0, labels, 1, this.view.slotLabels.length);
                  labels[0] = label;
                  this.view.slotLabels = labels;
               }

               // Stores the reward id with the slot index that FlipTouchHandler placed in
               // selectedIndex.
               this.view.pendingSlots = new int[2];   // 记录本次翻出的奖励
               this.view.pendingSlots[0] = rewardId;
               this.view.pendingSlots[1] = this.view.selectedIndex;
               if(CityScene.cfgMusicEnabled && this.view.musicPlayer != null) {
                  // getTurnType is used as a 1-based index into musicHandles, so it must return a
                  // value from 1 to musicHandles.length.
                  i = this.view.getTurnType(rewardId);
                  this.view.musicPlayer.playWithLoop(this.view.musicHandles[i - 1], 100, 1);
               }
            } else {
               JSONArray array;
               if(act == 1924) {   // 已翻过的格子
                  DebugLog.print(new StringBuilder(String.valueOf(data)).append(FactionTurnView.TAG).append("已翻过的格子").toString());
                  array = new JSONArray(data);
                  if(array != null) {
                     // slotAssignments is replaced with one row per entry. slotRules is appended
                     // to and keeps the rows from earlier replies.
                     this.view.slotAssignments = new int[array.length()][];

                     for(i = 0; i < array.length(); ++i) {
                        JSONArray entry = array.getJSONArray(i);
                        int[] cells = CommonUtils.toIntArray(entry);
                        this.view.slotRules = Tools.appendIntRow(this.view.slotRules, cells);
                        // Only the first two numbers of each entry become the assignment; optInt
                        // yields 0 for a missing element.
                        int[] assignment = new int[]{entry.optInt(0), entry.optInt(1)};
                        this.view.slotAssignments[i] = assignment;
                     }
                  }

                  // buildSlots runs only after both arrays have been filled.
                  this.view.buildSlots();
               } else if(act == 1925) {  // 翻过的格子记录
                  DebugLog.print(new StringBuilder(String.valueOf(data)).append(FactionTurnView.TAG).append("翻过的格子记录").toString());
                  array = new JSONArray(data);  // 加载并设置翻格信息和奖励文字信息
                  if(array != null) {  // 服务器返回数据有效
                     for(rewardId = 0; rewardId < array.length(); ++rewardId) {
                        row = array.getJSONArray(rewardId);
                        // Each history row is matched to a member by the id at index 0. A row with
                        // no matching member adds nothing, and two members with the same id would
                        // each add the record.
                        if(GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
                           for(int m = 0; m < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; ++m) {
                              if(row.optInt(0) == GameData.getInstance().roles[GameData.roleIndex].faction.members[m].id) {
                                 String label = new StringBuilder(String.valueOf(GameData.getInstance().roles[GameData.roleIndex].faction.members[m].name)).append("翻到").toString();
                                 String rewardName = this.view.getTurnName(row.optInt(1));
                                 // These records are appended at the end, without the 24-entry cap
                                 // that applies to new flips.
                                 this.view.rewardTexts = CommonUtils.appendString(this.view.rewardTexts, String.valueOf(row.optInt(1)));
                                 this.view.rewardTexts = CommonUtils.appendString(this.view.rewardTexts, rewardName);
                                 this.view.slotLabels = CommonUtils.appendString(this.view.slotLabels, label);
                              }
                           }
                        }
                     }
                  }
               }
            }

            // Reached only after a successful reply; an exception thrown earlier goes to the
            // catch, which clears the flag too.
            this.view.requestPending = false;
         } else {
            // A failed reply is passed to the city scene's network error handling when a scene
            // exists.
            if(CityScene.getInstance() != null) {
               CityScene.getInstance().handleNetworkError(data);
            }

            if(act == 1924) {
               this.view.requestFlipRecord();
               App.getInstance().getLoadView().showConnecting();
            } else if(act == 1925) {
               this.view.requestRewardInfo();
               App.getInstance().getLoadView().showConnecting();
            }
         }
      } catch (Exception e) {
         // Any parse or index failure clears requestPending, just as a success does, and is
         // otherwise only printed.
         this.view.requestPending = false;
         e.printStackTrace();
      }

   }
}
