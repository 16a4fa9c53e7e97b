/*
 * Background loop that drives login startup through LoginScreen.loadPhase: it checks external
 * storage, then the network type, then starts the app and resource version checks. Each step that
 * waits on a dialog or a server request calls pauseUnzip. This loop itself only moves the phase
 * from idle to start, and it runs until isThreadStarted turns false.
 */
package com.eldato.UI;

import android.os.Environment;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.UiUtil;

class StartupCheckThread implements Runnable {
	final LoginScreen screen;

	StartupCheckThread(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public void run() {
		// Polls every 100 ms; while paused it only waits for a dialog or a reply to go on.
		while (screen.isThreadStarted) {
			if (!screen.isPaused) {
				if (LoginScreen.loadPhase == LoginScreen.PHASE_IDLE) {
					// External storage must be mounted; otherwise a message is shown whose only
					// answer shuts the app down.
					if (Environment.getExternalStorageState().equals("mounted")) {
						LoginScreen.loadPhase = LoginScreen.PHASE_START;
					} else {
						DialogUtil.showMessage("提示", "找不到外部存储卡，请检查是否有插入存储卡或进入了USB模式。", new ExitOnNoStorageCallback(this));
						screen.pauseUnzip();
					}
				} else if (LoginScreen.loadPhase == LoginScreen.PHASE_START) {
					// 0: no network, 1: wifi, 2 and above: mobile data
					LoginScreen.loadStep = LoginScreen.getNetworkType();
					if (LoginScreen.loadStep == 0) {
						DialogUtil.showConfirm("提示", "无网络连接，是否设置网络连接？",
								new OpenNetworkSettingsCallback(this),
								new ExitPromptOnNoNetworkCallback(this));
						screen.pauseUnzip();
					} else if (LoginScreen.loadStep == 1) {
						UiUtil.reset();
					} else if (LoginScreen.loadStep >= 2) {
						DialogUtil.showConfirm("提示", "当前用的是3G网络，为节省流量是否设置WIFI连接？",
								new OpenWifiSettingsCallback(this),
								new ContinueOnMobileDataCallback(this));
						screen.pauseUnzip();
					}
				} else if (LoginScreen.loadPhase == LoginScreen.PHASE_CHECK_VERSION) {
					screen.isLoading = true;
					DebugLog.logCall(LoginScreen.logTag, "thread_checkVersions", "开始检测程序版本");
					screen.sendCheckApk();
					screen.pauseUnzip();
				} else if (LoginScreen.loadPhase == LoginScreen.PHASE_CHECK_RES) {
					screen.isLoading = true;
					DebugLog.logCall(LoginScreen.logTag, "thread_checkVersions", "开始检测资源版本");
					// resCheckFlag "0" selects the full-resource-path request; any other value
					// sends the resource check.
					if (GameData.resCheckFlag.equals("0")) {
						screen.sendGetFullResPath();
					} else {
						screen.sendCheckRes();
					}
					screen.pauseUnzip();
				}
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
