/*
 * List adapter that renders forum replies from a list of JSON objects, one row each showing
 * author, HTML message and reply time. Rows reuse a PostViewHolder stored in the view tag, odd
 * rows get a shaded background, and the message HTML is converted with an HtmlImageGetter and
 * MyTagHandler.
 */
package com.eldato.bbs;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pokercity.xianmoOL.DK.R;

import java.util.List;

import org.json.JSONObject;

final class PostAdapter extends BaseAdapter {
	final CatNewsContentView view;
	private LayoutInflater inflater;
	private List posts;

	public PostAdapter(CatNewsContentView view, List posts) {
		this.view = view;
		this.posts = posts;
		inflater = LayoutInflater.from(view);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows.
		return posts != null ? posts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return posts != null ? posts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, which ItemClickListener relies on when it reads the item
		// by id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_cat_news_item, null);
			holder = new PostViewHolder(view);
			convertView.setTag(holder);
		} else {
			holder = (PostViewHolder) convertView.getTag();
		}
		// Backgrounds are set on every call because a recycled row keeps the color of its previous
		// position; 0x4E000000 is black at alpha 0x4E.
		if (position % 2 != 0) { // judge odd & even
			convertView.setBackgroundColor(0x4E000000);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		holder.authorView = (TextView) convertView.findViewById(R.id.text_reply_name);
		holder.contentView = (TextView) convertView.findViewById(R.id.text_reply_content);
		holder.timeView = (TextView) convertView.findViewById(R.id.text_reply_time);
		try {
			JSONObject json = posts != null ? (JSONObject) posts.get(position) : null;
			if (json != null) {
				holder.authorView.setText(json.optString("author"));
				// Each row gets a fresh MessageForwarder wrapping this adapter, so image status
				// messages reach the adapter's view.
				Spanned spanned = Html.fromHtml(json.optString("message"),
						new HtmlImageGetter(view, holder.contentView, new MessageForwarder(this)),
						new MyTagHandler(view));
				holder.contentView.setText(spanned);
				// The dateline is multiplied by 1000 before formatting, e.g. 1 becomes 1000,
				// turning seconds into milliseconds.
				holder.timeView.setText("回复时间： " + BbsUtils.formatTime((json.optLong("dateline") * 1000)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
