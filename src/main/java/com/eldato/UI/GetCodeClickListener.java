/*
 * Requests an activation code by SMS and, while the screen still needs one, starts CodeRetryTask
 * to poll for it. A cooldown on lastCodeRequestTime blocks repeat sends, and a code already
 * fetched into screen.activationCode is put into the field instead of sending again.
 */
package com.eldato.UI;

import android.telephony.PhoneNumberUtils;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;

import java.util.Timer;

class GetCodeClickListener implements ClickListener {
    final LoginScreen screen;

    GetCodeClickListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        String str = null;
        // lastCodeRequestTime is 0 until the first send, so the first click is never blocked.
        // After that, a click within codeCooldownMs of the last send only shows a wait message.
        if (this.screen.lastCodeRequestTime != 0 && System.currentTimeMillis() - this.screen.lastCodeRequestTime < this.screen.codeCooldownMs) {
            DialogUtil.showMessage("提示", "获取激活码中，请等待！", null);
        } else {
            String text = this.screen.activationCodeInput.getText();
            boolean z = true;
            // When both the field and the fetched code are present, no SMS is sent: a match asks
            // the user to activate, and a mismatch overwrites the field with the fetched code.
            if (!CommonUtils.isNullOrEmpty(text) && !CommonUtils.isNullOrEmpty(this.screen.activationCode)) {
                if (this.screen.activationCode.equals(text)) {
                    DialogUtil.showMessage("提示", "已获取到激活码，请点击激活", null);
                    z = false;
                } else {
                    this.screen.activationCodeInput.setText(this.screen.activationCode);
                    DialogUtil.showMessage("提示", "修改为正确的激活码，请点击激活", null);
                    z = false;
                }
            }
            if (z) {
                // The target number follows App.runMode: mode 1 uses smsNumberA, modes 2 and 3 use
                // smsNumberB, and any other mode leaves str null.
                if (App.runMode == 1) {
                    str = this.screen.smsNumberA;
                } else if (App.runMode == 2) {
                    str = this.screen.smsNumberB;
                } else if (App.runMode == 3) {
                    str = this.screen.smsNumberB;
                }
                DebugLog.logDebugCall(LoginScreen.logTag, "glButton_accountAct_getKey", "开始获取激活码");
                if (PhoneNumberUtils.isGlobalPhoneNumber(str) && str.length() > 0) {
                    DebugLog.logDebugCall(LoginScreen.logTag, "glButton_accountAct_getKey", "发送短信");
                    this.screen.sendSms(str, this.screen.smsKeyword);
                    // The send time is recorded only after an SMS goes out, and this starts the
                    // cooldown.
                    this.screen.lastCodeRequestTime = System.currentTimeMillis();
                    if (this.screen.needActivationCode) {
                        this.screen.pendingAction = (byte) 0;
                        this.screen.cooldownTimer = new Timer();
                        // The first poll runs 3000 ms after the send and then every 2000 ms.
                        // CodeRetryTask stops at its sixth run, which comes at 3000 + 5 × 2000 =
                        // 13000 ms.
                        this.screen.cooldownTimer.schedule(new CodeRetryTask(this), 3000L, 2000L);
                    }
                }
            }
        }
        return true;
    }
}
