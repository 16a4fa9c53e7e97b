/*
 * Fills the NewsCenterView list from the reply NewsCallback posts. For result 0 and act 9 the JSON
 * is parsed; when code is "S", every entry of its data array goes into a new NewsAdapter. Other
 * codes toast msg, a non-zero result toasts strData, and any exception closes the view with
 * closeWithResult.
 */
package com.eldato.bbs;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class NewsHandler implements Handler.Callback {
    final NewsCenterView view;

    NewsHandler(NewsCenterView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            int result = msg.getData().getInt("result");
            int act = msg.getData().getInt("act");
            String strData = msg.getData().getString("strData");
            if (result == 0) {
                if (act == 9) {
                    JSONObject json = new JSONObject(strData);
                    String msg_g = json.optString("msg");
                    String code = json.optString("code");
                    // data is read before code is checked, so a reply without a data array goes to
                    // the catch and closes the view instead of showing msg.
                    JSONArray ja = json.getJSONArray("data");
                    if ("S".equals(code)) {
                        List list = new ArrayList();
                        for (int i = 0; ja != null && i < ja.length(); i++) {
                            JSONObject jo = ja.optJSONObject(i);
                            // optJSONObject gives null for entries that are not objects, and those
                            // nulls are kept in the list.
                            list.add(jo);
                        }
                        if (view.newsList != null) {
                            NewsAdapter newsAdapter = new NewsAdapter(view, list);
                            view.newsList.setAdapter(newsAdapter);
                        }
                    } else {
                        ToastUtil.getInstance(view.context).show(msg_g);
                    }
                }
            } else {
                ToastUtil.getInstance(view.context).show(strData);
            }

        } catch (Exception e) {
            view.closeWithResult();
            e.printStackTrace();
        }
        return true;
    }

}
