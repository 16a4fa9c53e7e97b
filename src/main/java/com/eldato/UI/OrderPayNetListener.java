/*
 * Handles the server reply to a pay order. Result 0 restarts the static pay clock. Result 1 shows
 * the server text, or, if the text contains "处理中", offers to keep waiting (OrderRetryCallback) or
 * give up (OrderCancelCallback). Any other result resets the view and disconnects with a timeout
 * message that names the order.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class OrderPayNetListener implements TextDataListener {
   /**
    * The order id, used only in the timeout message.
    */
   private final String orderId;

   OrderPayNetListener(VipPayView view, String order) {
      this.owner = view;
      this.orderId = order;
   }

   @Override
   public void onText(int act, int result, String data) {
      DebugLog.logCall(VipPayView.TAG, "NetListener", "联网监听act=" + (String)NetManager.cmdNames.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + data);
      if(result == 0) {
         // Restarts payStartTime and clears timeoutNotified, the same pair that OrderRetryCallback
         // resets.
         VipPayView.payStartTime = System.currentTimeMillis();
         VipPayView.timeoutNotified = false;
      } else if(result == 1) {
         if(data.indexOf("处理中") >= 0) {
            StringBuilder message = new StringBuilder(String.valueOf(data)).append("，点“确定”继续等待，点“放弃”重新登录确认是否得到您购买的商品");
            DialogUtil.showConfirm("提示", message.toString(), new OrderRetryCallback(this), new OrderCancelCallback(this));
         } else {
            DialogUtil.showMessage("提示", data, null);
            VipPayView.resetState();
         }
      } else {
         VipPayView.resetState();
         StringBuilder message = new StringBuilder("订单").append(this.orderId).append("支付超时，请重新登录确认是否已得到您购买的商品");
         App.getInstance().disconnectAndPrompt(message.toString());
      }

   }

   final VipPayView owner;
}
