/*
 * List adapter for the publish history screen, where each item is a JSONObject for one thread.
 * Each row is shown through layout_history_item with the title, post time, last reply time and
 * poster, reply count and view count. Rows reuse their inflated view and HistoryViewHolder, and
 * alternate rows are shaded.
 */
package com.eldato.bbs;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pokercity.xianmoOL.DK.R;

import java.util.List;

import org.json.JSONObject;

final class HistoryAdapter extends BaseAdapter {
	
	final PublishHistoryView view;
	
	// items是指列表每一行数据的集合
	private List items; 
	// inflater是指xml的布局装载器, 使用方法的实例见 getView的实现
	private LayoutInflater inflater;
	// 构造器保存列表数据并创建布局装载器
	public HistoryAdapter(final PublishHistoryView view, final List items) {
		this.view = view;
		this.items = items;
		inflater = LayoutInflater.from(view);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows.
		return (items != null ? items.size() : 0);
	}

	@Override
	public Object getItem(final int position) {
		return (items != null ? items.get(position) : null);
	}

	@Override
	public long getItemId(final int position) {
		// The id is the position, which HistoryItemClickListener uses as the index back into this
		// list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		HistoryViewHolder holder;
		
		// 第一次创建视图并保存holder，之后直接取出holder复用
		if(convertView == null){
			
			// 因为上面申明了inflater是xml的装载器，所以，用它把xml转成view
			// 见到所有的xml在java代码中都需要先转成view，再拎出组件才能使用
			// convertView既是一个view，就是为了最后return的时候使用
			convertView = inflater.inflate(R.layout.layout_history_item, null);
			// 便捷取得holder
			holder = new HistoryViewHolder(view);
			// 把holder存到convertView里面
			convertView.setTag(holder);
			
		} else  {
			// 把holder从convertView里面取出来等待重复使用
			holder = (HistoryViewHolder) convertView.getTag();
		}
		
		// The holder fields are looked up again on every call, for new and recycled rows alike.
		holder.replyCount = (TextView) convertView.findViewById(R.id.text_reply_count_history);
		holder.viewCount = (TextView) convertView.findViewById(R.id.text_cat_count_history);
		holder.title = (TextView) convertView.findViewById(R.id.text_history_title);
		holder.publishTime = (TextView) convertView.findViewById(R.id.text_publish_time);
		holder.lastReplyTime = (TextView) convertView.findViewById(R.id.text_last_reply_time);
		
		// 取出该行的JSONObject，填入标题、时间、回复数和查看数
		if (items.get(position) != null) {
			JSONObject item = (JSONObject) items.get(position);
			holder.title.setText(item.optString("subject"));
			// The server times are in seconds and are multiplied by 1000 for millisecond
			// formatting, so 1500 becomes 1500000.
			holder.publishTime.setText("发表时间：" + BbsUtils.formatTime((item.optLong("dateline") * 1000L)));
			holder.lastReplyTime.setText("最后回复：" + BbsUtils.formatTime((item.optLong("lastpost") * 1000L)) + " " + item.optString("lastposter"));
			holder.replyCount.setText("回复:" + item.optInt("replies"));
			holder.viewCount.setText("查看:" + item.optInt("views"));
		}
		
		// 奇数行使用半透明黑色背景
		if (position % 2 != 0) {
			// The colour is ARGB, so 0x3F is the alpha, giving black at about a quarter opacity.
			// Both branches set a colour, so a recycled row never keeps the other row's shade.
			convertView.setBackgroundColor(0x3F000000);
		}
		else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
    }
}
