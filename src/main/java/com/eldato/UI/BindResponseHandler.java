/*
 * Handles replies to account binding, feedback and related requests. On success it picks a branch
 * by act code, shows a message and updates GameData flags and the bound panels; on failure it
 * shows the server text. bindPanel receives the results of its own submissions, while bindCallback
 * receives the bound identity, phone and mail strings fetched as a JSON array. Every path ends by
 * clearing owner.waiting, including exceptions.
 */
package com.eldato.UI;

import org.json.JSONArray;

class BindResponseHandler implements com.eldato.XianMo_OL.TextDataListener {
    /**
     * Form updated after identity, phone, code and password results; each use except the password
     * branch checks it for null.
     */
    AccountBindForm bindPanel;
    /**
     * Receives title, subtitle and footer from the bind-info reply; when it is null, that reply
     * changes nothing.
     */
    AccountScreen bindCallback;
    final FeedbackMenu owner;

    BindResponseHandler(FeedbackMenu owner) {
        this.owner = owner;
    }

    void setBindCallback(AccountScreen callback) {
        bindCallback = callback;
    }

    void setBindPanel(AccountBindForm panel) {
        bindPanel = panel;
    }

    @Override
    public void onText(int act, int responseCode, String strData) {
        try {
            com.eldato.XianMo_OL.DebugLog.logCall(FeedbackMenu.LOG_TAG, "callBack()", "" + ((String) com.eldato.XianMo_OL.NetManager.cmdNames.get(Integer.valueOf(act))) + ",result=" + responseCode + ",strData=" + strData);
            // responseCode 0 means success; anything else goes to the error branch.
            if (responseCode == 0) {
                if (act == 347) {
                    DialogUtil.showMessage("", "提示成功，感谢您的配合！", null);
                } else if (act == 2601) { //绑定实名
                    DialogUtil.showMessage("", "身份证绑定成功！", null);
                    com.eldato.XianMo_OL.GameData.identityBound = true;
                    if (bindPanel != null) {
                        String title = "";
                        // The field text is read before clearInputs is called on the panel.
                        if (bindPanel.identityField != null && bindPanel.identityField.input != null && bindPanel.identityField.input.getText() != null) {
                            title = "" + bindPanel.identityField.input.getText();
                        }
                        bindPanel.setTitle(title);
                        bindPanel.clearInputs();
                    }
                } else if (act == 2602) {
                    DialogUtil.showMessage("", "获取验证码成功！", null);
                } else if (act == 2603) { //绑定手机号
                    com.eldato.XianMo_OL.GameData.phoneBound = true;
                    DialogUtil.showMessage("", "手机绑定成功！", null);
                    if (bindPanel != null) {
                        String subtitle = "";
                        if (bindPanel.phoneField != null && bindPanel.phoneField.input != null && bindPanel.phoneField.input.getText() != null) {
                            subtitle = "您绑定的手机号：" + bindPanel.phoneField.input.getText();
                        }
                        bindPanel.setSubtitle(subtitle);
                        bindPanel.clearInputs();
                    }
                } else if (act == 2604) {
                    if (bindPanel != null) {
                        // Marks the send status ready and starts the countdown with the panel's
                        // configured length.
                        bindPanel.sendStatus = bindPanel.statusReady;
                        bindPanel.startCountdown(bindPanel.countdownMillis);
                    }
                    DialogUtil.showMessage("", "请及时到邮箱激活！", null);
                } else if (act == 2605) { //修改密码
                    // Stores the new password, so AccountInputPanel's old-password step compares
                    // against it from now on.
                    com.eldato.XianMo_OL.GameData.savedPassword = bindPanel.newPasswordField.input.getText();
                    bindPanel.clearInputs();
                    DialogUtil.showMessage("", "密码修改成功！", null);
                } else if (act == 2606) { //取绑定信息
                    // Positions are 0 identity, 1 phone and 2 mail; an empty string clears the
                    // matching flag, and a non-empty one sets it and is shown, so ["", "x", ""]
                    // sets only phoneBound and the subtitle. Positions past 2 are ignored.
                    JSONArray bindTips = new JSONArray(strData);
                    for (int index = 0; bindCallback != null && bindTips != null && index < bindTips.length(); index++) {
                        String tempString = bindTips.optString(index);
                        if (index == 0 && tempString != null) { //ID
                            com.eldato.XianMo_OL.DebugLog.logVerbose(FeedbackMenu.LOG_TAG, "身份证的绑定状态:" + tempString);
                            if (!tempString.equals("")) {
                                com.eldato.XianMo_OL.GameData.identityBound = true;
                                String title = "" + tempString;
                                bindCallback.setTitle(title);
                            } else {
                                com.eldato.XianMo_OL.GameData.identityBound = false;
                            }
                        } else if (index == 1) { //PH
                            com.eldato.XianMo_OL.DebugLog.logVerbose(FeedbackMenu.LOG_TAG, "手机号码的绑定状态:" + tempString);
                            if (!tempString.equals("")) {
                                com.eldato.XianMo_OL.GameData.phoneBound = true;
                                String tip = "" + tempString;
                                bindCallback.setSubtitle(tip);
                            } else {
                                com.eldato.XianMo_OL.GameData.phoneBound = false;
                            }
                        } else if (index == 2) { //MA
                            com.eldato.XianMo_OL.DebugLog.logVerbose(FeedbackMenu.LOG_TAG, "邮箱的绑定状态:" + tempString);
                            if (!tempString.equals("")) {
                                com.eldato.XianMo_OL.GameData.mailBound = true;
                                String footer = "" + tempString;
                                bindCallback.setFooter(footer);
                            } else {
                                com.eldato.XianMo_OL.GameData.mailBound = false;
                            }
                        }
                    }
                } else if (act == 2104) {
                    // Flips the debug flag on each successful reply.
                    if (com.eldato.XianMo_OL.CityScene.debugFlagG) {
                        com.eldato.XianMo_OL.CityScene.debugFlagG = false;
                    } else {
                        com.eldato.XianMo_OL.CityScene.debugFlagG = true;
                    }
                }
            } else {
                DialogUtil.showMessage("", "" + strData, null);
                // If CityScene handles the error text, waiting is cleared and the method returns
                // early; otherwise it falls through to the same clearing.
                if (com.eldato.XianMo_OL.CityScene.getInstance() != null && com.eldato.XianMo_OL.CityScene.getInstance().handleNetworkError(strData)) {
                    owner.waiting = false;
                    return;
                }
            }
            owner.waiting = false;
        } catch (Exception e) {
            // Any exception, such as one from malformed JSON, still releases the waiting flag.
            owner.waiting = false;
            e.printStackTrace();
        }
    }
}
