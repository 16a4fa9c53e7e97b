/*
 * ListView adapter for the NewsCenterView message list, backed by a list of JSONObject items. Each
 * row is inflated from layout_news_item once and reused through a NewsViewHolder tag. A row shows
 * its item's subject, reply count and last reply time, with alternating row backgrounds.
 */
package com.eldato.bbs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.util.Tools;
import com.pokercity.xianmoOL.DK.R;

import java.util.List;

import org.json.JSONObject;

final class NewsAdapter extends BaseAdapter {
    final NewsCenterView view;
    public NewsAdapter(NewsCenterView view, List jsonItems) {
        this.view = view;
        this.items = jsonItems;
    }

    private List items;

    /**
     * Callers must pass a position below getCount. With a null list getCount is 0, so the ListView
     * asks for no rows.
     */
    public JSONObject getJsonItem(int position) {
        return (items != null) ? (JSONObject)items.get(position) : null;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.getJsonItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which NewsItemClickListener casts back to an int index.
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        NewsViewHolder holder;
        if (view == null) {
            view = this.view.inflater.inflate(R.layout.layout_news_item, null);
            holder = new NewsViewHolder(this.view);
            view.setTag(holder);
        } else {
            holder = (NewsViewHolder)view.getTag();
        }

        // Both branches set a color because recycled rows keep the previous row's background.
        // Alpha 0x4E is 78 of 255.
        if (index % 2 != 0) {
            view.setBackgroundColor(0x4E000000);// 半透明黑色背景
        } else {
            view.setBackgroundColor(0x00000000);// 透明背景
        }
        holder.title = (TextView)view.findViewById(R.id.text_news_title);
        holder.count = (TextView)view.findViewById(R.id.text_news_count);
        holder.time = (TextView)view.findViewById(R.id.text_news_time);
        JSONObject jo = getJsonItem(index);
        holder.title.setText(
                "" + CommonUtils.stripBrackets2(
                        Tools.stripBrackets(
                                jo.optString("subject"))));
        holder.count.setText("新回复书： " + jo.optInt("count"));
        // dateline is in seconds and formatTime takes milliseconds, so 1700 becomes 1700000.
        holder.time.setText("最新回复时间：" + this.view.formatTime(jo.optLong("dateline") * 1000L));
        return view;
    }
}
