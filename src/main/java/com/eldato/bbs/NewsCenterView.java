package com.eldato.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.pokercity.xianmoOL.DK.R;

/**
 * Message centre of the forum: the threads with new replies to the player's posts (checkedIsReply,
 * request 9). A row opens CatNewsContentView with those replies. Opened by XianmoBBSActivity with
 * request code 11; leaving it hands RESULT_OK back, so the forum list reloads.
 */
public class NewsCenterView extends Activity implements View.OnClickListener {
	static final String logTag = "NewsCenterView";

	Context context;
	LayoutInflater inflater;
	ListView newsList;
	/** Set once the screen is closing; NewsItemClickListener then ignores taps. */
	boolean loaded;

	Handler handler = new Handler(new NewsHandler(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_news_center);
		BbsUtils.addActivity(this);
		context = this;
		inflater = getLayoutInflater();

		newsList = (ListView) findViewById(R.id.list_news);
		newsList.setOnItemClickListener(new NewsItemClickListener(this));
		Button closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);

		DebugLog.logInfo(logTag, "查询新回复 username = " + GameData.account);
		BbsApi.checkReplyStatus(GameData.account, new NewsCallback(this));
	}

	/** Reply times in the rows, formatted as the other forum screens do. */
	String formatTime(long millis) {
		return BbsUtils.formatTime(millis);
	}

	/** Back to the forum with RESULT_OK, which makes XianmoBBSActivity reload its boards. */
	void closeWithResult() {
		loaded = true;
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			new AlertDialog.Builder(this)
					.setMessage("是否返回游戏？")
					.setPositiveButton("确认", new ExitDialogListener(this))
					.setNegativeButton("取消", new DialogDismissListener(this))
					.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
