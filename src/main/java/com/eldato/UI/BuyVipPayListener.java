package com.eldato.UI;

import com.duokubridge.PlatformBridge;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;

public class BuyVipPayListener implements ResultCallback {
	final VipUtil owner;

	public BuyVipPayListener(VipUtil paramVipUtil) {
		this.owner = paramVipUtil;
	}

	@Override
	public void onResult(int paramInt, String paramString) {
		// With the bridge enabled, the result is dropped, the pay state is reset, and
		// handlePayResult is not called.
		if (PlatformBridge.enabled) {
			VipUtil.payPushData = null;
			VipUtil.payResult = -1;
			VipUtil.isSending = false;
			return;
		}
		DebugLog.logCall(VipUtil.TAG, "PayResultListener_BuyVipUI", "支付结果监听=" + paramInt);
		// Code 0 maps to payResult 0 and starts the wait timer; any other code maps to 1. The note
		// is stored in both cases.
		if (paramInt == 0) {
			VipUtil.payResult = 0;
			DebugLog.print("ffff result_pay=" + VipUtil.payResult);
			VipUtil.payStartTime = System.currentTimeMillis();
			VipUtil.waitingPayResult = true;
		} else {
			VipUtil.payResult = 1;
			DebugLog.print("gggg result_pay=" + VipUtil.payResult);
		}
		VipUtil.payErrorNote = paramString;
		this.owner.handlePayResult();
	}
}
