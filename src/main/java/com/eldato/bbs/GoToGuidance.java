package com.eldato.bbs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eldato.XianMo_OL.DebugLog;
import com.pokercity.xianmoOL.DK.R;

/**
 * The strategy guide board: a web page in a WebView, with a button back to the forum, a back key
 * for the page history and a reload key.
 */
public class GoToGuidance extends Activity {
	static final String logTag = "GoToGuidance";

	WebView webView;
	ProgressBar loadProgress;
	View homeButton;
	ImageView backImage;
	ImageView refreshImage;

	/**
	 * The guide page: the system property "xianmo.guide.url" when it is set, otherwise the site
	 * of the forum server (BbsApi.serverUrl without its script name).
	 */
	static String getGuideUrl() {
		String url = System.getProperty("xianmo.guide.url");
		if (url == null) {
			url = BbsApi.serverUrl.substring(0, BbsApi.serverUrl.lastIndexOf('/') + 1);
		}
		return url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guidance);
		BbsUtils.addActivity(this);

		webView = (WebView) findViewById(R.id.web_view);
		loadProgress = (ProgressBar) findViewById(R.id.progress);
		homeButton = findViewById(R.id.layout_back_home);
		backImage = (ImageView) findViewById(R.id.img_back);
		refreshImage = (ImageView) findViewById(R.id.img_refresh);

		homeButton.setOnTouchListener(new GuidanceBackListener(this));
		findViewById(R.id.layout_back).setOnTouchListener(new GuidanceRefreshListener(this));
		findViewById(R.id.layout_refresh).setOnTouchListener(new GuidanceReloadListener(this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new GuidanceWebViewClient(this));
		webView.setWebChromeClient(new GuidanceChromeClient(this));
		String url = getGuideUrl();
		DebugLog.logInfo(logTag, "url = " + url);
		webView.loadUrl(url);
	}
}
