/*
 * Applies server replies for the buy menu's two purchases. Act 337 adds copperCost copper and act
 * 338 adds powerGain power, and each spends gold ingots. Each success starts an animation,
 * increments a daily counter, shows a notice and plays the coin sound. When a daily limit is
 * reached, the matching button switches to the drinkBtnEnabled backgrounds. Every path, including
 * errors and exceptions, clears requestPending so the menu can send again.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class GameNetListener implements TextDataListener {
   GameNetListener(BuyMoneyMenu menu) {
      this.owner = menu;
   }

   @Override
   public void onText(int act, int result, String data) {
      try {
         // cmdNames turns the act code into a name for the log line only.
         DebugLog.logCall(BuyMoneyMenu.TAG, "HttpListener_game", "联网监听act=" + (String)NetManager.cmdNames.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + data);
         if(result == 0) {
            // 337 buys copper from the money tree, 338 buys power
            if(act == 337) {
               this.owner.powerAnim.setAnim(0);
               this.owner.powerAnimPlaying = true;
               // The spend is passed as a negative goldCost, so the ingot total drops by that
               // amount.
               GameData.getInstance().addMoney(337, 1, this.owner.copperCost);
               GameData.getInstance().addGoldIngot(337, 1, -this.owner.goldCost);
               GameData.getInstance().shakeCountToday++;
               DialogUtil.showSized("提示", "成功获得" + this.owner.copperCost + "铜钱", null, 12);
               App.getInstance().playSound(GameData.coinSound, 100, 1);
               if(GameData.getInstance().shakeCountToday >= this.owner.maxPowerPerDay) {
                  this.owner.shakeButton.setNormalBackground(this.owner.drinkBtnEnabled);
                  this.owner.shakeButton.setFocusBackground(this.owner.drinkBtnEnabledPressed);
               }
            } else if(act == 338) {
               this.owner.copperAnim.setAnim(0);
               this.owner.copperAnimPlaying = true;
               GameData.getInstance().addPower(338, 1, this.owner.powerGain);
               GameData.getInstance().addGoldIngot(338, 1, -this.owner.goldValue);
               GameData.getInstance().drinkCountToday++;
               DialogUtil.showSized("提示", "成功获得" + this.owner.powerGain + "点体力", null, 12);
               App.getInstance().playSound(GameData.coinSound, 100, 1);
               // When shakeCountToday has reached getPowerGain() and drinkCountToday has reached
               // getCopperGain(), function 44 is removed from the city scene's award buttons.
               if(BuyMoneyMenu.getPowerGain() <= GameData.getInstance().shakeCountToday && BuyMoneyMenu.getCopperGain() <= GameData.getInstance().drinkCountToday) {
                  CityScene.getInstance().awardButtons = FunctionMenu.removeFunctionById(CityScene.getInstance().awardButtons, 44);
               }

               if(GameData.getInstance().drinkCountToday >= this.owner.maxGoldPerDay) {
                  this.owner.drinkButton.setNormalBackground(this.owner.drinkBtnEnabled);
                  this.owner.drinkButton.setFocusBackground(this.owner.drinkBtnEnabledPressed);
               }
            }
         } else if(CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(data)) {
            this.owner.requestPending = false;
            return;
         }

         this.owner.requestPending = false;
      } catch (Exception e) {
         this.owner.requestPending = false;
         e.printStackTrace();
      }

   }

   final BuyMoneyMenu owner;
}
