/*
 * Polls for the activation code on a java.util.Timer thread and counts the attempts in the
 * screen's pendingAction. GetCodeClickListener resets that counter and schedules this task.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;

import java.util.TimerTask;

class CodeRetryTask extends TimerTask {
    final GetCodeClickListener owner;

    CodeRetryTask(GetCodeClickListener getCodeClickListener) {
        this.owner = getCodeClickListener;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        this.owner.screen.pendingAction = (byte) (this.owner.screen.pendingAction + 1);
        DebugLog.logDebugCall(LoginScreen.logTag, "timerTask", "timerTask查找激活码第" + ((int) this.owner.screen.pendingAction) + "次");
        this.owner.screen.fetchActivationCode();
        // The sixth attempt ends the polling. The timer is cancelled and cleared so a later
        // request can start a new one, and the user is pointed to the second method if no code has
        // arrived.
        if (this.owner.screen.pendingAction >= 6) {
            if (this.owner.screen.cooldownTimer != null) {
                this.owner.screen.cooldownTimer.cancel();
                this.owner.screen.cooldownTimer = null;
            }
            if (CommonUtils.isNullOrEmpty(this.owner.screen.activationCode)) {
                DialogUtil.showMessage("提示", "请按方法二获取激活码", null);
            }
            this.owner.screen.needActivationCode = false;
        }
    }
}
