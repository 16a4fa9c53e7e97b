/*
 * Clickable span for links in forum HTML text. A click logs the URL with its MD5. When the URL is
 * neither empty nor just the "&flag=1" marker, it opens CheckView with the URL in the "url" extra.
 */
package com.eldato.bbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

class LinkSpan extends ClickableSpan {
    final MyTagHandler handler;
    private Context context;
    private String url;

    public LinkSpan(MyTagHandler mytaghandler, Context context, String url) {
        this.handler = mytaghandler;
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {

        Log.i("超链接", "url = " + url);
        String newSource = Md5Util.md5Hex(url);
        Log.i("超链接", "url = " + url + " imageName = " + newSource);

        if (url != null && !url.equals("&flag=1") && !url.equals("")) {

            Intent it = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            it.putExtras(bundle);
            it.setClass(context, CheckView.class);
            context.startActivity(it);
        }
    }
}
