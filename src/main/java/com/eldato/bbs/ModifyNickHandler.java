/*
 * Handles the reply that ModifyNickCallback posts for ModifyNickView. A successful act 6 reply
 * updates originalNick from the server message and toasts the decoded message. A non-zero result
 * toasts the raw strData. returnNick is reached on both the normal path and the exception path.
 */
package com.eldato.bbs;

import android.os.Handler;
import android.os.Message;

import java.net.URLDecoder;

import org.json.JSONObject;

class ModifyNickHandler implements Handler.Callback {
    final ModifyNickView view;

    ModifyNickHandler(ModifyNickView viewCenterModifiedView) {
        view = viewCenterModifiedView;
    }

    public boolean handleMessage(Message msg) {
        try {
            int result = msg.getData().getInt("result");
            int act = msg.getData().getInt("act");
            String strData = msg.getData().getString("strData");
            // With result 0, act values other than 6 produce no toast.
            if (result == 0) {
                if (act == 6) {// 修改昵称的结果
                    JSONObject json = new JSONObject(strData);
                    String msg_g = json.optString("msg");
                    String code = json.optString("code");
                    if ("S".equals(code)) {
                    	// The new nickname is cut out of the message text. For example, msg
                    	// "昵称“abc”设置成功!" loses both literal fragments and decodes to "abc".
                    	// URLDecoder also turns any + into a space.
                    	String modifySuccess=URLDecoder.decode(msg_g.replaceAll("昵称“", "").replaceAll("”设置成功!", "").replace("昵称“", "").replace("”设置成功!", ""),"UTF-8");
                        view.originalNick=modifySuccess;
                    }
                    
                    ToastUtil.getInstance(view.context).show(
                            URLDecoder.decode(msg_g, "UTF-8"));
                }
            } else {// 请求失败
                ToastUtil.getInstance(view.context).show(strData);
            }
            view.returnNick();
        } catch (Exception e) {
            view.returnNick();
            e.printStackTrace();
        }
        return true;
    }
}
