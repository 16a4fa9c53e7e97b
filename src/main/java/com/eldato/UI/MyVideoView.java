/*
 * VideoView whose measured size is always landscape. getDefaultSize takes the parent's size unless
 * the spec is unspecified, in which case it falls back to the screen size. When the result is
 * taller than wide the two are swapped, so 720 by 1280 is reported as 1280 by 720.
 */
package com.eldato.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.graphics.GlDrawer;

/**
 * 保证横着播放
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 DebugLog.logDebugCall("MyVideoView","onMeasure","widthMeasureSpec="+widthMeasureSpec+",heightMeasureSpec="+heightMeasureSpec);
		 DebugLog.logDebugCall("MyVideoView","onMeasure","屏幕宽="+GlDrawer.getScreenWidth()+",高="+GlDrawer.getScreenHeight() );
		int width = getDefaultSize(GlDrawer.getScreenWidth(), widthMeasureSpec);
		int height = getDefaultSize(GlDrawer.getScreenHeight(), heightMeasureSpec);
		DebugLog.logDebugCall("MyVideoView","onMeasure","1width="+width+",height="+height );
		if (width < height) {
			setMeasuredDimension(height,width);
		} else {
			setMeasuredDimension(width, height);
		}
		DebugLog.logDebugCall("MyVideoView","onMeasure","2width="+width+",height="+height );
		// Every measure pass also forces the view visible.
		this.setVisibility(View.VISIBLE);
	}
}
