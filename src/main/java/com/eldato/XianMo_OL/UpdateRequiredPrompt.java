package com.eldato.XianMo_OL;

import com.eldato.UI.DialogUtil;

class UpdateRequiredPrompt
        implements ResultCallback {
    UpdateRequiredPrompt(MainActivity paramMainActivity) {
    }

    @Override
    public void onResult(int paramInt, String paramString) {
        DialogUtil.showMessage("提示", "需安装最新版才能进入游戏，游戏退出", new UpdateExitCallback(this));
    }
}
