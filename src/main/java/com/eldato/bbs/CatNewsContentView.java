/*
 * Shows the replies of one forum thread, starting from a given reply. onCreate binds the title,
 * list and close button, reads "tid" and "msgtoid" from the intent, and asks BbsApi for those
 * posts, with a ResultListener on this activity as the receiver. Only the close button is handled
 * here; it asks for confirmation before leaving.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eldato.XianMo_OL.DebugLog;
import com.pokercity.xianmoOL.DK.R;

/**
 * The replies behind one message-centre row: thread "tid" from reply "msgtoid" on (getPosts2,
 * request 10), opened by NewsItemClickListener.
 */
public class CatNewsContentView extends Activity implements View.OnClickListener {
	static final String logTag = "CatNewsContentView";

	TextView titleText;
	String title = "";
	ListView contentList;

	/**
	 * Built once per activity; its callback is a PostListHandler bound to this screen.
	 */
	Handler handler = new Handler(new PostListHandler(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cat_news_content);
		BbsUtils.addActivity(this);

		titleText = (TextView) findViewById(R.id.text_theme_title);
		contentList = (ListView) findViewById(R.id.list_content);
		contentList.setOnItemClickListener(new ItemClickListener(this));
		Button closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		// Without extras, or without a key, the id is 0, so the request then asks for tid 0 from
		// msgtoid 0.
		int tid = extras != null ? extras.getInt("tid") : 0;
		int msgtoid = extras != null ? extras.getInt("msgtoid") : 0;
		DebugLog.logInfo(logTag, "tid = " + tid + " msgtoid = " + msgtoid);
		// Runs last, after the list and its item listener exist.
		BbsApi.loadPostsByMsgId(tid, msgtoid, new ResultListener(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			// Confirm goes to ExitDialogListener2 and cancel to DismissDialogListener, both bound
			// to this activity.
			new AlertDialog.Builder(this)
					.setMessage("是否返回游戏？")
					.setPositiveButton("确认", new ExitDialogListener2(this))
					.setNegativeButton("取消", new DismissDialogListener(this))
					.show();
		}
	}
}
