/*
 * Receives loader progress callbacks and drives the update pipeline through LoginScreen's shared
 * state. Code 0 sets the progress maximum, 1 the current value, 2 marks completion, 3 failure, and
 * 4 an info line. What completion does depends on LoginScreen.loadPhase: the app update is
 * installed or patched, the next resource package is downloaded, or the next one is unpacked. Each
 * resource step advances screen.resourceIndex and calls back into the screen, so downloads and
 * unpacks run one at a time as a chain of callbacks.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageCallback;
import com.eldato.util.Tools;

import java.io.File;

class DownloadProgressListener implements MessageCallback {
    final LoginScreen screen;

    DownloadProgressListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.XianMo_OL.MessageCallback
    public void onResult(int i, String str) {
        int i2 = 0;
        if (i == 0) {
            // For codes 0 and 1 the payload is a number, parsed with Tools.parseLong.
            App.getInstance().getLoadView().setMax(Tools.parseLong(str));
            return;
        }
        if (i == 1) {
            App.getInstance().getLoadView().setProgress(Tools.parseLong(str));
            return;
        }
        if (i == 2) {
            if (LoginScreen.loadPhase == LoginScreen.PHASE_CHECK_VERSION) {
                DebugLog.logCall(LoginScreen.logTag, "progressListener", "程序最新版下载完成安装新的apk");
                App.getInstance().getLoadView().hide();
                this.screen.isAgreed = true;
                // Column 8 of the version record chooses the path. With "1", the file at column 1
                // is installed as an APK; with any other value, it is applied as a patch together
                // with column 9.
                if (this.screen.newVersionNames[8].equals("1")) {
                    this.screen.installApk(this.screen.newVersionNames[1]);
                    return;
                } else {
                    this.screen.downloadPatch(this.screen.newVersionNames[1], this.screen.newVersionNames[9]);
                    return;
                }
            }
            if (LoginScreen.loadPhase == LoginScreen.PHASE_CHECK_RES) {
                DebugLog.logCall(LoginScreen.logTag, "progressListener", "资源包" + ((int) this.screen.resourceIndex) + ":" + this.screen.resourceList[this.screen.resourceIndex][1] + "下载完成");
                // Before the index moves on, the finished package's column 6 is set to "1" and its
                // column 7 to "0".
                this.screen.resourceList[this.screen.resourceIndex][6] = "1";
                this.screen.resourceList[this.screen.resourceIndex][7] = "0";
                this.screen.resourceIndex = (byte) (this.screen.resourceIndex + 1);
                this.screen.downloadNextResource();
                return;
            }
            if (LoginScreen.loadPhase == LoginScreen.PHASE_DOWNLOAD) {
                DebugLog.logCall(LoginScreen.logTag, "progressListener", "资源包" + ((int) this.screen.resourceIndex) + ":" + this.screen.resourceList[this.screen.resourceIndex][1] + "解压完成");
                // Column 0 of the unpacked package becomes GameData.resCheckFlag.
                GameData.resCheckFlag = this.screen.resourceList[this.screen.resourceIndex][0];
                // The unpacked archive is removed right away so it does not stay on disk.
                new File(this.screen.resourceList[this.screen.resourceIndex][1]).delete();
                // /data/ver.txt may list paths between the markers del: and end, and each listed
                // path is passed to CommonUtils.deleteFileOrAlt.
                String readTextResource = Tools.readTextResource("/data/ver.txt");
                if (!CommonUtils.isNullOrEmpty(readTextResource)) {
                    String[] splitLines = Tools.splitLinesBetween(readTextResource, "del:", "end");
                    DebugLog.logStrings(LoginScreen.logTag, "progressListener", splitLines, "删除文件");
                    while (splitLines != null && i2 < splitLines.length) {
                        CommonUtils.deleteFileOrAlt(splitLines[i2]);
                        i2++;
                    }
                }
                this.screen.resourceIndex = (byte) (this.screen.resourceIndex + 1);
                this.screen.unzipNextResource();
                return;
            }
            return;
        }
        if (i == 3) {
            DebugLog.logCall(LoginScreen.logTag, "progressListener", "进度失败");
            // A failure ends the game with a message. In PHASE_DOWNLOAD it is reported as an
            // unpacking failure, and in any other phase as a download failure.
            if (LoginScreen.loadPhase == LoginScreen.PHASE_DOWNLOAD) {
                App.getInstance().quitGame("解压失败，请保证有足够空间，然后重新启动游戏重试");
                return;
            } else {
                App.getInstance().quitGame("下载包失败，请检测网络重新启动游戏");
                return;
            }
        }
        if (i == 4) {
            DebugLog.logCall(LoginScreen.logTag, "progressListener", "进度失败回调信息");
            // The info text reaches the load view only outside PHASE_DOWNLOAD.
            if (LoginScreen.loadPhase != LoginScreen.PHASE_DOWNLOAD) {
                App.getInstance().getLoadView().setInfo(str);
            }
        }
    }
}
