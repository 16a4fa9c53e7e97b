/*
 * Handles server replies for the field-boss panel. A successful action 2809 reply is parsed as
 * JSON and sets each elite boss's basePower; other successful actions only clear the flag. For a
 * failed result CityScene is offered the error text first, and the panel's requesting flag is
 * cleared whether or not it handles it.
 */
package com.eldato.UI;

import org.json.JSONObject;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class NetResponseHandler2 implements TextDataListener {
   final FieldBossPanel screen;


   NetResponseHandler2(FieldBossPanel screen) {
      this.screen = screen;
   }

   @Override
   public void onText(int action, int result, String data) {
      // Logs the command name from NetManager.cmdNames together with the result code and raw data.
      DebugLog.print("\u8054\u7f51\u76d1\u542cact=" + (String)NetManager.cmdNames.get(Integer.valueOf(action)) + ",result=" + result + ",strData=" + data);

      try {
         if(result == 0) {
            if(action == 2809) {
               JSONObject json = new JSONObject(data);

               for(int i = 0; FieldBossPanel.eliteBosses != null && i < FieldBossPanel.eliteBosses.length; ++i) {
                  // The JSON maps boss id to its hp. A missing or non-positive value falls back to
                  // the first reward's full hp (force), so every boss ends up with a value.
                  long serverTime = json.optLong(String.valueOf(FieldBossPanel.eliteBosses[i].id));
                  if(serverTime > 0L) {
                     FieldBossPanel.eliteBosses[i].basePower = serverTime;
                  } else {
                     FieldBossPanel.eliteBosses[i].basePower = FieldBossPanel.eliteBosses[i].rewards[0].force;
                  }
               }
            }
         } else if(CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(data)) {
            this.screen.requesting = false;
            return;
         }

         // Reached for every success and for errors CityScene did not handle.
         this.screen.requesting = false;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
