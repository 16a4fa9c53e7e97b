/*
 * Opens one message-center thread when a list row is clicked, unless the view's loaded flag is
 * set. The row's JSONObject supplies replyTid and msgtoid. These go to CatNewsContentView as tid
 * and msgtoid, and then NewsCenterView finishes.
 */
package com.eldato.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import org.json.JSONObject;

class NewsItemClickListener implements AdapterView.OnItemClickListener {
    final NewsCenterView view;

    NewsItemClickListener(NewsCenterView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView parent, View itemView, int position, long pos) {
        if (view.loaded) {
            return;
        } else {
            try {
                Adapter adapter = parent.getAdapter();
                if (adapter != null) {
                    // pos is the adapter item id, which NewsAdapter makes equal to the position,
                    // so the cast gives the row index.
                    JSONObject json = (JSONObject)adapter.getItem((int)pos);
                    if (json != null) {
                        Intent intent = new Intent(view, CatNewsContentView.class);
                        Bundle b = new Bundle();
                        // optInt gives 0 when a key is missing.
                        b.putInt("tid", json.optInt("replyTid"));
                        b.putInt("msgtoid", json.optInt("msgtoid"));
                        intent.putExtras(b);
                        view.startActivity(intent);
                        view.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
