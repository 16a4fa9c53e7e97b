/*
 * Fills bbslist_item rows from a list of ThreadItem for the list activity. getView reuses recycled
 * rows through a ThreadViewHolder kept as the row's tag, then sets avatar, author, a title with
 * red sticky/new tags, times and counts, and a solved icon in one forum.
 */
package com.eldato.bbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.pokercity.xianmoOL.DK.R;

import java.io.File;
import java.util.List;

final class ThreadListAdapter extends BaseAdapter
{
  final XianmoBBSListActivity activity;
  LayoutInflater inflater;
  /**
   * Kept as passed in and may be null, which makes getCount 0 and getPost null.
   */
  private List items;

  public ThreadListAdapter(XianmoBBSListActivity activity, List items, Context context)
  {
    this.activity = activity;
    this.items = items;
    this.inflater = LayoutInflater.from(context);
  }

  /**
   * Casts the element to ThreadItem; an out-of-range position throws from List.get.
   */
  public ThreadItem getPost(int position)
  {
    if (this.items != null)
      return (ThreadItem)this.items.get(position);
    return null;
  }

  @Override
  public int getCount()
  {
    if (this.items != null)
      return this.items.size();
    return 0;
  }

  @Override
  public Object getItem(int position)
  {
    return getPost(position);
  }

  /**
   * Every row reports id 0; BbsItemClickListener finds threads by position instead.
   */
  @Override
  public long getItemId(int position)
  {
    return 0L;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    Bitmap bitmap = null;
    ThreadViewHolder holder;
    // A recycled row already carries its holder as its tag. A new row is inflated without a parent
    // and tagged with a fresh holder.
    if (convertView != null)
    {
      holder = (ThreadViewHolder)convertView.getTag();
    }
    else
    {
      convertView = this.inflater.inflate(R.layout.bbslist_item, null);
      holder = new ThreadViewHolder(this.activity);
      convertView.setTag(holder);
    }
    // Views are looked up and stored on every call, for new and reused holders alike.
    holder.authorIcon = ((ImageView)convertView.findViewById(R.id.img_author_icon));
    holder.authorName = ((TextView)convertView.findViewById(R.id.text_author_name));
    holder.themeTitle = ((TextView)convertView.findViewById(R.id.text_theme_title));
    holder.publishTime = ((TextView)convertView.findViewById(R.id.text_publish_time));
    holder.replyTime = ((TextView)convertView.findViewById(R.id.text_reply_time));
    holder.replyName = ((TextView)convertView.findViewById(R.id.text_reply_name));
    holder.replyCount = ((TextView)convertView.findViewById(R.id.text_reply_count));
    holder.viewCount = ((TextView)convertView.findViewById(R.id.text_view_count));
    holder.solveIcon = ((ImageView)convertView.findViewById(R.id.img_solve));
    ThreadItem item = (ThreadItem)this.items.get(position);
    // A null item leaves the row's text and image unchanged, which on a recycled row is the
    // earlier thread's content.
    if (item != null)
    {
      try
      {
        // If loading throws, a toast is shown and the activity finishes; bitmap stays null, so the
        // icon is cleared.
        bitmap = Tools.loadBitmap(File.separator + "rolehead" + File.separator + item.avatar);
      }
      catch (Exception e)
      {
        ToastUtil.getInstance(this.activity).show("资源部完整");
        this.activity.finish();
        e.printStackTrace();
      }
      DebugLog.logVerbose("bbs", "bitmap = " + bitmap);
      holder.authorIcon.setImageBitmap(bitmap);
      holder.authorName.setText(item.author);
      // prefix tags are counted so they can be highlighted in red
      String prefix;
      int prefixLength;
      if (item.sticky > 0)
      {
        prefix = "" + "[置顶]";
        // "[置顶]" is 4 characters and "[新]" is 3. A sticky new thread gets prefixLength = 7, so the first 7
        // characters are red.
        prefixLength = "[置顶]".length() + 0;
      }
      else
      {
        prefix = "";
        prefixLength = 0;
      }
      if (item.isNew > 0)
      {
        prefix = prefix + "[新]";
        prefixLength += "[新]".length();
      }
      // The title is converted with fromHtml before the prefix is added. This keeps prefixLength as an offset
      // into plain text.
      String text = prefix + Html.fromHtml(item.title);
      // Adding the Spanned title to a String used its toString, so text holds the title as plain
      // text and only the prefix gets a span.
      SpannableString spannable = new SpannableString(text);
      ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
      if (prefixLength > 0)
        spannable.setSpan(redSpan, 0, prefixLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Html.toHtml writes the red span as a font colour tag, and fromHtml turns it back into a
      // span for display.
      holder.themeTitle.setText(Html.fromHtml(Html.toHtml(spannable)));
      holder.publishTime.setText("" + BbsUtils.formatTime(item.dateline));
      holder.replyTime.setText("" + BbsUtils.formatTime(item.replyTime));
      holder.replyName.setText(String.valueOf(item.replyName));
      holder.replyCount.setText("" + item.replyCount);
      holder.viewCount.setText("" + item.viewCount);
      // The solved icon is only touched in the forum with this name; elsewhere it keeps the
      // layout's visibility.
      if ((this.activity.forumName != null) && (this.activity.forumName.equals("客服专区")))
      {
        if (item.solved == 1)
          holder.solveIcon.setVisibility(View.VISIBLE);
        else
          holder.solveIcon.setVisibility(View.GONE);
      }
    }
    // Set on every call so recycled rows take the colour of their new position: odd rows get this
    // fixed colour, even rows transparent.
    if (position % 2 != 0)
      convertView.setBackgroundColor(1056964608);
    else
      convertView.setBackgroundColor(Color.TRANSPARENT);
    return convertView;
  }
}
