package com.eldato.bbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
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

/**
 * Backs the thread list. A null item list gives zero rows, and getPost returns null for it.
 */
final class ThreadListAdapter extends BaseAdapter
{
  final XianmoBBSListActivity activity;
  LayoutInflater inflater;
  private List items;

  public ThreadListAdapter(XianmoBBSListActivity paramXianmoBBSListActivity, List paramList, Context paramContext)
  {
    this.activity = paramXianmoBBSListActivity;
    this.items = paramList;
    this.inflater = LayoutInflater.from(paramContext);
  }

  public ThreadItem getPost(int paramInt)
  {
    if (this.items != null)
      return (ThreadItem)this.items.get(paramInt);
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
  public Object getItem(int paramInt)
  {
    return getPost(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    // Every row reports id 0, so item ids cannot tell rows apart.
    return 0L;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    Bitmap localBitmap = null;
    ThreadViewHolder localThreadViewHolder;
    if (paramView != null)
    {
      localThreadViewHolder = (ThreadViewHolder)paramView.getTag();
    }
    else
    {
      paramView = this.inflater.inflate(R.layout.bbslist_item, null);
      localThreadViewHolder = new ThreadViewHolder(this.activity);
      paramView.setTag(localThreadViewHolder);
    }
    localThreadViewHolder.authorIcon = ((ImageView)paramView.findViewById(R.id.img_author_icon));
    localThreadViewHolder.authorName = ((TextView)paramView.findViewById(R.id.text_author_name));
    localThreadViewHolder.themeTitle = ((TextView)paramView.findViewById(R.id.text_theme_title));
    localThreadViewHolder.publishTime = ((TextView)paramView.findViewById(R.id.text_publish_time));
    localThreadViewHolder.replyTime = ((TextView)paramView.findViewById(R.id.text_reply_time));
    localThreadViewHolder.replyName = ((TextView)paramView.findViewById(R.id.text_reply_name));
    localThreadViewHolder.replyCount = ((TextView)paramView.findViewById(R.id.text_reply_count));
    localThreadViewHolder.viewCount = ((TextView)paramView.findViewById(R.id.text_view_count));
    localThreadViewHolder.solveIcon = ((ImageView)paramView.findViewById(R.id.img_solve));
    ThreadItem localThreadItem = (ThreadItem)this.items.get(paramInt);
    // A null entry skips every text and icon update. Only the stripe background below is still
    // set.
    if (localThreadItem != null)
    {
      try
      {
        // The head image is loaded from separator + "rolehead" + separator + roleHead, for example
        // "/rolehead/" followed by the name on Android.
        localBitmap = Tools.loadBitmap(File.separator + "rolehead" + File.separator + localThreadItem.avatar);
      }
      catch (Exception localException)
      {
        // A failed image load shows a toast and finishes the list activity. The row is still
        // filled, with a null bitmap.
        ToastUtil.getInstance(this.activity).show("资源部完整");
        this.activity.finish();
        localException.printStackTrace();
      }
      DebugLog.logVerbose("bbs", "bitmap = " + localBitmap);
      localThreadViewHolder.authorIcon.setImageBitmap(localBitmap);
      localThreadViewHolder.authorName.setText(localThreadItem.author);
      // prefix tags are counted so they can be highlighted in red
      String str1;
      int j;
      if (localThreadItem.sticky > 0)
      {
        str1 = "" + "[置顶]";
        // "[置顶]" is 4 characters and "[新]" is 3. A sticky new thread gets j = 7, so the first 7
        // characters are red.
        j = "[置顶]".length() + 0;
      }
      else
      {
        str1 = "";
        j = 0;
      }
      if (localThreadItem.isNew > 0)
      {
        str1 = str1 + "[新]";
        j += "[新]".length();
      }
      // The title is converted with fromHtml before the prefix is added. This keeps j as an offset
      // into plain text.
      String str2 = str1 + Html.fromHtml(localThreadItem.title);
      SpannableString localSpannableString = new SpannableString(str2);
      // -65536 is 0xFFFF0000, opaque red. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
      ForegroundColorSpan localForegroundColorSpan = new ForegroundColorSpan(-65536);
      if (j > 0)
        localSpannableString.setSpan(localForegroundColorSpan, 0, j, 33);
      // The toHtml/fromHtml round trip keeps the red span as a font colour in the resulting text.
      localThreadViewHolder.themeTitle.setText(Html.fromHtml(Html.toHtml(localSpannableString)));
      localThreadViewHolder.publishTime.setText("" + BbsUtils.formatTime(localThreadItem.dateline));
      localThreadViewHolder.replyTime.setText("" + BbsUtils.formatTime(localThreadItem.replyTime));
      localThreadViewHolder.replyName.setText(String.valueOf(localThreadItem.replyName));
      localThreadViewHolder.replyCount.setText("" + localThreadItem.replyCount);
      localThreadViewHolder.viewCount.setText("" + localThreadItem.viewCount);
      // The solved icon is only switched in the forum named "客服专区". Elsewhere it keeps whatever
      // visibility the layout or a recycled row left. 0 is VISIBLE and 8 is GONE.
      if ((this.activity.forumName != null) && (this.activity.forumName.equals("客服专区")))
      {
        if (localThreadItem.solved == 1)
          localThreadViewHolder.solveIcon.setVisibility(0);
        else
          localThreadViewHolder.solveIcon.setVisibility(8);
      }
    }
    // Odd rows get 1056964608, which is 0x3F000000: black at about 25% alpha. Even rows are
    // transparent.
    if (paramInt % 2 != 0)
      paramView.setBackgroundColor(1056964608);
    else
      paramView.setBackgroundColor(0);
    return paramView;
  }
}
