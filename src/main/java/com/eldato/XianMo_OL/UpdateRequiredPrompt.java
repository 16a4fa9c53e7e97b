/*
 * On any result, shows a notice that the newest version must be installed and that the game will
 * exit, then shuts the app down once that dialog reports back.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.DialogUtil;

class UpdateRequiredPrompt
        implements ResultCallback {
    UpdateRequiredPrompt(MainActivity activity) {
    }

    @Override
    public void onResult(int code, String message) {
        DialogUtil.showMessage("提示", "需安装最新版才能进入游戏，游戏退出", new UpdateExitCallback(this));
    }
}
