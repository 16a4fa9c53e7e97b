/*
 * Shows a web activities page inside a WebView with JavaScript enabled, and returns RESULT_OK to
 * the caller when closed. onCreate builds the page URL from a system property plus query
 * parameters. It then wires touch listeners on the back and refresh layouts, sets web and chrome
 * clients that receive this activity, and loads the page. The Back key walks the web history
 * before leaving the activity.
 */
package com.eldato.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.eldato.XianMo_OL.GameData;
import com.pokercity.xianmoOL.DK.R;

public class ActitivitisesWap extends Activity
{
	WebView webView;
	/**
	 * Taken from the xianmo.wap.url system property. The default ends in "?", so onCreate can
	 * append parameters directly. Each new instance starts from this value, so a recreated
	 * activity does not append twice.
	 */
	String url = System.getProperty("xianmo.wap.url", "http://wap.game.example/onLineAct.do?");
	ProgressBar progressBar;
	LinearLayout refreshLayout, backLayout;
	ImageView refreshIcon, backIcon;
	Animation showAnim, hideAnim;

	public void close(View v)
	{
		setResult(RESULT_OK);
		finish();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_wap);
		if (showAnim == null)
		{
			showAnim = AnimationUtils.loadAnimation(this, R.anim.img_scale);
			// Keeps the scaled state after the animation ends instead of snapping back.
			showAnim.setFillAfter(true);
		}
		if (hideAnim == null)
			hideAnim = AnimationUtils.loadAnimation(this, R.anim.img_scale_b);

		webView = (WebView) findViewById(R.id.web_view);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		refreshLayout = (LinearLayout) findViewById(R.id.layout_refresh);
		refreshIcon = (ImageView) findViewById(R.id.img_refresh);
		backIcon = (ImageView) findViewById(R.id.img_back);
		backLayout.setOnTouchListener(new BackTouchListener(this));
		refreshLayout.setOnTouchListener(new ActivityTouchListener(this));
		// For example, serverId 3 gives the base URL followed by "about=false&serverId=3".
		url += "about=false";
		url += "&serverId=" + GameData.serverId;
		// Replaces the plain WebViewClient set above, so only this client is active when the page
		// loads.
		webView.setWebViewClient(new WapViewClient(this));
		webView.setWebChromeClient(new WapChromeClient(this));
		webView.loadUrl(url);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first Back press, and only when there is web history, navigates back. Repeats,
		// other keys or an empty history fall through to the default Activity handling.
		if (null != webView && webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			webView.goBack();
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

}
