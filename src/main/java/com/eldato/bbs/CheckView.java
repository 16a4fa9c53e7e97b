package com.eldato.bbs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldato.XianMo_OL.DebugLog;
import com.pokercity.xianmoOL.DK.R;

/**
 * Shows one image of a post, opened by LinkSpan with the image URL in the "url" extra. The image
 * comes from ImageLoader (disk cache first, then a download with progress); it can be dragged, and
 * a quick tap closes the screen.
 */
public class CheckView extends Activity implements StatusCallback {
	static final String logTag = "CheckView";

	ImageView checkImage;
	ProgressBar progressBar;
	TextView percentText;

	/** Layout edges of checkImage before the first drag; the image snaps back to them. */
	int leftEdge;
	int topEdge;
	int rightEdge;
	int bottomEdge;

	/** Time of the last press, in ms. */
	long downloaded;
	/** Time of the last release, in ms. */
	long total;
	/** Raw x of the last touch point while dragging. */
	int lastProgress;
	/** Raw y of the last touch point while dragging. */
	int retryCount;

	Handler handler = new Handler(new CheckViewHandler(this));

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_check_view);
		BbsUtils.addActivity(this);

		checkImage = (ImageView) findViewById(R.id.check_image);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		percentText = (TextView) findViewById(R.id.text_percent);
		checkImage.setOnTouchListener(new CheckViewTouchListener(this));

		String url = getIntent().getStringExtra("url");
		DebugLog.logInfo(logTag, "url = " + url);
		imageLoader = new ImageLoader(this, this);
		// A cached drawable is shown at once; otherwise CheckViewImageCallback sets it when the
		// download ends.
		Drawable drawable = imageLoader.loadDrawable(url, checkImage, new CheckViewImageCallback(this));
		if (drawable != null) {
			checkImage.setImageDrawable(drawable);
		}
	}

	/**
	 * ImageLoader reports from its download thread; the status goes to CheckViewHandler on the UI
	 * thread as message what = status with the text under "data".
	 */
	@Override
	public void onStatus(int status, String data) {
		Message msg = new Message();
		msg.what = status;
		msg.getData().putString("data", data);
		handler.sendMessage(msg);
	}
}
