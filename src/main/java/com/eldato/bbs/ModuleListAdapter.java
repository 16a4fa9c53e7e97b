/*
 * Adapter for the forum's board list. Each row shows a board's icon, name, moderators and
 * description. Boards whose name lacks the escaped marker string also show their postCount and
 * pageCount. Icons are read from local cache folders chosen by screen size, decoded once per path
 * into iconCache and also recorded in the activity's bitmapCache. Rows alternate a translucent
 * dark background with a transparent one.
 */
package com.eldato.bbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.pokercity.xianmoOL.DK.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

final class ModuleListAdapter extends BaseAdapter {
	final XianmoBBSActivity activity;
	/**
	 * Holds BoardInfo items; null makes the list empty.
	 */
	List modules;
    Context context;

    LayoutInflater inflater;

    /**
     * Keyed by the final file path, so each icon file is decoded once per adapter.
     */
    private final Map<String, Bitmap> iconCache = new HashMap<String, Bitmap>();
    
    public ModuleListAdapter(XianmoBBSActivity bbsactivity, List moduleList, Context context) {
    	activity = bbsactivity;
        this.modules = moduleList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public BoardInfo getModule(int position) {
    	if (modules != null)
    		return (BoardInfo) modules.get(position);
    	else 
    		return null;
    }

    public int getCount() {
        if (modules != null) {
            return modules.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        return getModule(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	DebugLog.logVerbose("bbs", "position = " + position);
        ModuleItemHolder holder;
        // Row views are reused: a new row gets a new holder as its tag, and a recycled row hands
        // its holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_module_item, null);
            holder = new ModuleItemHolder(activity);
            convertView.setTag(holder);
        } else {
            holder = (ModuleItemHolder) convertView.getTag();
        }
        // Odd rows, such as position 3, get 0x4E000000, black at alpha 0x4E, and even rows are
        // transparent. Setting both cases resets recycled rows.
        if (position % 2 != 0) {
            convertView.setBackgroundColor(0x4E000000);
        } else {
            convertView.setBackgroundColor(0x00000000);
        }
        // The lookups run on every call, so the holder always points at this row's views.
        holder.icon = ((ImageView) convertView.findViewById(R.id.img_module_icon));
		holder.name = (TextView) convertView.findViewById(R.id.text_module_name);
		holder.host = (TextView) convertView.findViewById(R.id.text_host_name);
		holder.notice = (TextView) convertView.findViewById(R.id.text_module_notice);
        holder.theme = (TextView) convertView.findViewById(R.id.text_theme);
        holder.reply = (TextView) convertView.findViewById(R.id.text_reply);
        holder.themeCount = (TextView) convertView.findViewById(R.id.text_theme_count);
		holder.replyCount = (TextView) convertView.findViewById(R.id.text_reply_count);
		holder.todayCount = (TextView) convertView.findViewById(R.id.text_today_count);
		
		if (modules != null && modules.get(position) != null 
				&& ((BoardInfo) modules.get(position)).iconUrl != null && !((BoardInfo) modules.get(position)).iconUrl.equals("")) {
            // FileName is the text between the last slash and the last dot of iconUrl; for
            // example, .../images/x/star.png gives star.
            String path = Pattern.compile("images/").split(((BoardInfo) modules.get(position)).iconUrl)[1];
            String fileName = ((BoardInfo) modules.get(position)).iconUrl.substring(((BoardInfo) modules.get(position)).iconUrl.lastIndexOf("/") + 1, ((BoardInfo) modules.get(position)).iconUrl.lastIndexOf("."));
			// Large screens use bbsCacheHdp/name.jpg and others use bbsCacheLdp/name.png. When
			// that file does not exist, the path is passed through CommonUtils.swapExtension.
			String hdp = File.separator + "bbsCacheHdp" + File.separator + fileName + ".jpg";
            String ldp = File.separator + "bbsCacheLdp" + File.separator + fileName + ".png";
			if (!activity.isLargeScreen) {
				hdp = ldp;
			}
			if (!new File(hdp).exists()) {
				hdp = CommonUtils.swapExtension(hdp);
            }
			// A cached bitmap that has been recycled is treated as missing and loaded again.
			Bitmap bitmap = iconCache.get(hdp);
			try {
                if (bitmap == null || bitmap.isRecycled()) {
                bitmap = Tools.loadBitmapFile(hdp);
    			// bitmapCache is created on first use. Each icon file is decoded and added once,
    			// then reused for rows that were already shown.
    			if (activity.bitmapCache == null) {
    		    	activity.bitmapCache = new Vector<Bitmap>();
    		    }
    		    activity.bitmapCache.add(bitmap);
    		    iconCache.put(hdp, bitmap);
                }
            } catch (Exception e) {
                // A failed load closes the forum screen. The row still receives bitmap as it stood
                // before the failed load.
                activity.finish();
                e.printStackTrace();
            }
            DebugLog.logVerbose("bbs", "position = " + position + " bitmap = " + bitmap) ;
			holder.icon.setImageBitmap(bitmap);
		} else {
			// Boards without an iconUrl get no image, which also clears an image left on a
			// recycled row.
			holder.icon.setImageBitmap(null);
		}
		if (modules != null && modules.get(position) != null) {
			holder.name.setText(((BoardInfo) modules.get(position)).boardName);
			holder.host.setText(((BoardInfo) modules.get(position)).moderators);
			holder.notice.setText(((BoardInfo) modules.get(position)).description);
            // When boardName is null or empty, the labels and count views are left as they are.
            if (((BoardInfo) modules.get(position)).boardName != null && !((BoardInfo) modules.get(position)).boardName.equals("")) {
                // Names containing the escaped marker string hide the theme and reply labels and
                // set no counts. ForumItemClickListener sends these same boards to the guidance
                // screen.
                if (!((BoardInfo) modules.get(position)).boardName.contains("\u653b\u7565")) {
                    holder.theme.setVisibility(View.VISIBLE);
                    holder.reply.setVisibility(View.VISIBLE);
					holder.themeCount.setText(String.valueOf(((BoardInfo) modules.get(position)).postCount));
            		holder.replyCount.setText(String.valueOf(((BoardInfo) modules.get(position)).pageCount));
                    // Today's count is only shown when flag is positive.
                    if (((BoardInfo) modules.get(position)).flag > 0) {
                            holder.todayCount.setText("(\u4eca\u65e5" + ((BoardInfo) modules.get(position)).flag + ")");
                    } else {
                            holder.todayCount.setText("");
                    }
                } else {
                    holder.theme.setVisibility(View.INVISIBLE);
                    holder.reply.setVisibility(View.INVISIBLE);
                }
            }
        }
        return convertView;
    }
};
