/*
 * Handles the face-value reply started by CardNumberInputListener, reaching the pay view through
 * owner.owner. On success it fills the face-value field. On failure it clears the card number and
 * shows the reason. The shared isSending flag is cleared on every path.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.util.Tools;

class CardValueNetListener implements TextDataListener {
   CardValueNetListener(CardNumberInputListener listener) {
      this.owner = listener;
   }

   @Override
   public void onText(int act, int result, String data) {
      DebugLog.logCall(VipPayView.TAG, "load", "联网监听act=" + act + ",result=" + result + ",strData=" + data);
      if(result == 0) {
         // Reply is "S#value" on success or "E#reason" on failure
         String[] parts = Tools.split2(data, "#");
         // A reply with fewer than two parts, or with a tag other than S or E, changes nothing
         // except isSending.
         if(parts != null && parts.length >= 2) {
            if(parts[0].equals("S")) {
               this.owner.owner.faceValueSpinner.setText(parts[1]);
            } else if(parts[0].equals("E")) {
               DebugLog.logCall(VipPayView.TAG, "load", "波克点卡面值获取失败");
               StringBuilder message = new StringBuilder("获取波克点卡面值失败，");
               String reason = parts[1];
               DialogUtil.showMessage("", message.append(reason).toString(), null);
               this.owner.owner.cardNumberInput.setText("");
            }
         }
      } else {
         // Any non-zero result clears the card number and asks the user to retry.
         this.owner.owner.cardNumberInput.setText("");
         DialogUtil.showMessage("", "获取波克点卡面值失败，请重试", null);
      }

      VipPayView.isSending = false;
   }

   final CardNumberInputListener owner;
}
