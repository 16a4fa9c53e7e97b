/*
 * Records the outcome of a VIP payment request in VipPayView's static pay fields and then asks the
 * owning view to act on it. When PlatformBridge.enabled is set, it only clears the pending push
 * data and the sending flag and returns without calling the view.
 */
package com.eldato.UI;

import com.duokubridge.PlatformBridge;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;

public class BuyVipPayListener implements ResultCallback {
	final VipPayView owner;

	public BuyVipPayListener(VipPayView paramVipUtil) {
		this.owner = paramVipUtil;
	}

	@Override
	public void onResult(int paramInt, String paramString) {
		if (PlatformBridge.enabled) {
			VipPayView.payPushData = null;
			VipPayView.payResult = -1;
			VipPayView.isSending = false;
			return;
		}
		DebugLog.logCall(VipPayView.TAG, "PayResultListener_BuyVipUI", "支付结果监听=" + paramInt);
		// Code 0 counts as a started payment: payResult becomes 0 and payStartTime is stamped so
		// the view can wait for confirmation. Any other code is stored as failure 1, and in both
		// cases the message text goes to payErrorNote.
		if (paramInt == 0) {
			VipPayView.payResult = 0;
			DebugLog.print("ffff result_pay=" + VipPayView.payResult);
			VipPayView.payStartTime = System.currentTimeMillis();
			VipPayView.waitingPayResult = true;
		} else {
			VipPayView.payResult = 1;
			DebugLog.print("gggg result_pay=" + VipPayView.payResult);
		}
		VipPayView.payErrorNote = paramString;
		this.owner.handlePayResult();
	}
}
