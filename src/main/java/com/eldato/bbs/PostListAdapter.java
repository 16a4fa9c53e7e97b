/*
 * Adapter for the posts of one thread. Each row shows the author's head image, loaded from the
 * rolehead folder by avatar, along with the author's name. It also shows the message rendered from
 * HTML with HtmlImageGetter and MyTagHandler, the floor, the formatted date and the group title.
 * Rows reuse holders and alternate a translucent dark background with a transparent one.
 */
package com.eldato.bbs;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.pokercity.xianmoOL.DK.R;

import java.io.File;
import java.util.List;

final class PostListAdapter extends BaseAdapter {
	final XianmoBBSContentActivity activity;
	private List posts;

	private LayoutInflater inflater;

	public PostListAdapter(XianmoBBSContentActivity bbscontentactivity, List itemList) {
		activity = bbscontentactivity;
		posts = itemList;
		inflater = LayoutInflater.from(activity);
	}

	public ItemInfo getPost(int position) {
		if (posts != null) {
			return (ItemInfo) posts.get(position);
		} else {
			return null;
		}
	}

	public int getCount() {
		if (posts != null) {
			return posts.size();
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		return getPost(position);
	}

	/**
	 * The item id is the post's postId, or 0 only when posts is null.
	 */
	public long getItemId(int position) {
		if (posts != null) {
			return ((ItemInfo) posts.get(position)).postId;
		}

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PostItemHolder holder;
		// A recycled row hands its holder back from the tag; a new row is inflated and tagged.
		if (convertView != null) {
			holder = (PostItemHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.bbs_content_item, null);
			holder = new PostItemHolder(activity);
			convertView.setTag(holder);
		}
		holder.icon = (ImageView) convertView.findViewById(R.id.img_head_icon);
		holder.name = (TextView) convertView.findViewById(R.id.text_name);
		holder.content = (TextView) convertView.findViewById(R.id.text_content);
		holder.floor = (TextView) convertView.findViewById(R.id.text_floor);
		holder.dateline = (TextView) convertView
				.findViewById(R.id.text_dateline);
		holder.groupTitle = (TextView) convertView
				.findViewById(R.id.text_group_title);

		// Odd positions get 0x3F000000, a lighter black than the board list's 0x4E000000.
		if (position % 2 != 0) {
			convertView.setBackgroundColor(0x3F000000);
		} else {
			convertView.setBackgroundColor(0x00000000);
		}

		if (posts != null) {
			DebugLog.logVerbose("message", "positiont = "+ position);
			ItemInfo item = (ItemInfo) posts.get(position);
			Bitmap bitmap = null;
			try {
				// The logged path is built from roleHeadKey and author, but the file read is
				// avatar under rolehead.
				DebugLog.logVerbose("bbs", "path = " + XianmoBBSContentActivity.roleHeadKey + File.separator+ item.author);
				bitmap = Tools.loadBitmapFile(File.separator + "rolehead"+ File.separator + item.avatar);
			} catch (Exception e) {
				// A head image that cannot be read shows a toast and closes the content screen.
				// The row still gets a null image.
				Toast.makeText(activity, "\u8d44\u6e90\u4e0d\u5b8c\u6574", Toast.LENGTH_SHORT).show();
				activity.finish();
				e.printStackTrace();
				bitmap = null;
			}
			DebugLog.logVerbose("bbs", "bitmap = " + bitmap);
			holder.icon.setImageBitmap(bitmap);
			// Concatenating with an empty string shows a null author as the text null.
			holder.name.setText("" + item.author);
			
			// The image getter is made per row with this row's content view, and the movement
			// method makes links in the result clickable.
			Html.ImageGetter ig = new HtmlImageGetter(activity, holder.content, null); 
			Spanned spanned = Html.fromHtml(item.message, ig,new MyTagHandler(activity));
			holder.content.setText(spanned);
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());
			holder.floor.setText(item.floor + "\u697c");
			holder.dateline.setText("\u53d1\u8868\u65f6\u95f4\uff1a" + BbsUtils.formatTime(item.dateline));
			holder.groupTitle.setText(item.groupTitle);
		}
		return convertView;
	}

};
