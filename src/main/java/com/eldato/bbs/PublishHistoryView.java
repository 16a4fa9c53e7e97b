/*
 * Paged list of topics posted by one user, whose id comes from the "uid" intent extra. onCreate
 * builds the views and the HistoryNetCallback first, then readArgs sets page 1 and calls loadPage,
 * which raises the loading flag and asks BbsApi.loadMyThreads for that page. The first, previous,
 * page, next and last links, the refresh area and the back area share one touch listener that
 * gives feedback on press and acts on release only if the finger is still over the view. While
 * loading is true, every touch is swallowed. List taps go to HistoryItemClickListener, and dialog
 * input goes to the page-jump listeners.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldato.XianMo_OL.DebugLog;
import com.pokercity.xianmoOL.DK.R;

public class PublishHistoryView extends Activity implements View.OnTouchListener {

	// ui
	private TextView tvTop; // 首页
	private TextView tvBack; // 上一页
	TextView tvPage; // 页数
	private TextView tvNext; // 下一页
	private TextView tvEnd; // 末页

	private LinearLayout layoutPages; // 页数

	private LinearLayout layoutRefresh; // 刷新
	private LinearLayout layoutBackBoard; // 返回

	private Button btnClose;

	private ImageView imgRefresh;
	private ImageView imgBack;

	private LinearLayout layoutTitle;
	private LinearLayout layoutTopBar;
	private LinearLayout layoutBottomBar;

	ListView listHistory;

	// data
	int page; // 页数
	/**
	 * User whose posts are listed; it is 0 when the intent has no "uid" extra.
	 */
	int uid;
	int maxPage; // 总页数
	/**
	 * Raised by loadPage; onTouch ignores all input while it is true.
	 */
	boolean loading; // 是否正在加载，屏蔽加载过程中的事件

	// callback
	private HistoryNetCallback netCallback;

	// handler
	Handler handler = new Handler(new HistoryResponseHandler(this));

	// 读参数
	private void readArgs() {
		// This issues the first request, so it must run after initViews has created netCallback,
		// or loadMyThreads would receive null.
		Intent i = getIntent();

		if (i != null) {
			DebugLog.logInfo("发帖纪录", " uid = " + i.getIntExtra("uid", 0));

			uid = i.getIntExtra("uid", 0);

			page = 1;
			loadPage(uid, page);
		}
	}

	// 加载页面
	final void loadPage(int uid, int page) {
		// Each request made in this class passes through here, so the loading flag is raised
		// before every call.
		loading = true;
		BbsApi.loadMyThreads(uid, page, netCallback);
	}

	// 初始化界面元素
	private void initViews() {
		// 标题
		layoutTitle = ((LinearLayout) findViewById(R.id.layout_title));
		// The title bar is 48 units and the other bars are 64 units of a 480-wide design scaled by
		// screen width; with a ratio of 2, they become 96 and 128 pixels.
		layoutTitle.getLayoutParams().height = (int) (BbsUtils
				.screenWidthRatio(this, 480) * 48);
		layoutTitle.setLayoutParams(layoutTitle.getLayoutParams());

		// 顶部菜单栏
		layoutTopBar = (LinearLayout) findViewById(R.id.layout_top);
		layoutTopBar.getLayoutParams().height = (int) (BbsUtils
				.screenWidthRatio(this, 480) * 64);
		layoutTopBar.setLayoutParams(layoutTopBar.getLayoutParams());

		// 底部菜单栏
		layoutBottomBar = (LinearLayout) findViewById(R.id.layout_bottom);
		layoutBottomBar.getLayoutParams().height = (int) (BbsUtils
				.screenWidthRatio(this, 480) * 64);
		layoutBottomBar.setLayoutParams(layoutBottomBar.getLayoutParams());

		// 关闭按钮
		btnClose = (Button) findViewById(R.id.btn_close_history);
		btnClose.setOnClickListener(new BackConfirmClickListener(this));

		// 回调
		netCallback = new HistoryNetCallback(this);

		// 页数
		layoutPages = (LinearLayout) findViewById(R.id.layout_history_pages);
		DebugLog.logInfo("发帖纪录", "layout_history_pages = " + layoutPages);
		layoutPages.getLayoutParams().height = (int) (BbsUtils
				.screenWidthRatio(this, 480) * 64);
		layoutPages.setLayoutParams(layoutPages.getLayoutParams());

		tvTop = (TextView) findViewById(R.id.text_top);
		tvTop.setOnTouchListener(this);
		tvBack = (TextView) findViewById(R.id.text_back);
		tvBack.setOnTouchListener(this);
		tvPage = (TextView) findViewById(R.id.text_page);
		tvPage.setOnTouchListener(this);
		tvNext = (TextView) findViewById(R.id.text_next);
		tvNext.setOnTouchListener(this);
		tvEnd = (TextView) findViewById(R.id.text_end);
		tvEnd.setOnTouchListener(this);

		// 列表
		listHistory = (ListView) findViewById(R.id.list_publish_history);

		// 按钮图标
		imgBack = (ImageView) findViewById(R.id.img_back_board);
		imgRefresh = (ImageView) findViewById(R.id.img_refresh_history);

		// 返回按钮
		layoutBackBoard = (LinearLayout) findViewById(R.id.layout_back_board);
		layoutBackBoard.setOnTouchListener(this);

		// 刷新按钮
		layoutRefresh = (LinearLayout) findViewById(R.id.layout_refresh_history_content);
		layoutRefresh.setOnTouchListener(this);

		// 列表项点击
		listHistory.setOnItemClickListener(new HistoryItemClickListener(this));
	}

	/**
	 * 显示跳页窗口
	 */
	private void showPageInputDialog() {
		// Numeric-only field for the target page; its hint shows the current page text, or a
		// prompt when that text is empty.
		final EditText et = new EditText(this);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		et.setHintTextColor(Color.GRAY);
		// Starts empty, so a null tvPage leaves the prompt hint in place.
		String strOrigin = "";

		if (tvPage != null) {
			strOrigin += tvPage.getText().toString().trim();
		}

		if (strOrigin.equals("")) {
			et.setHint("请输入页数");
		} else {
			et.setHint(strOrigin);
		}

		et.setHintTextColor(Color.GRAY);

		// Both dialog listeners receive the EditText, and PageJumpConfirmListener reads the typed
		// value on confirm.
		new AlertDialog.Builder(this)
				.setTitle("请输入页数:")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(et)
				.setPositiveButton("确定",
						new PageJumpConfirmListener(this, et))
				.setNegativeButton("取消", new PageJumpCancelListener(this, et))
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_publish_history);

		// 初始化ui
		initViews();

		// 读参数
		readArgs();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the activity at once and consumes the key, without going through the
		// close button's listener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a page is loading, presses are swallowed so no second request or navigation can
		// start.
		if (loading) {
			return true;
		}

		// ACTION_DOWN only gives visual feedback; every action waits for ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v.getId() == R.id.text_top) {
				BbsUtils.setLinkStyle(tvTop, true);
			} else if (v.getId() == R.id.text_back) {
				BbsUtils.setLinkStyle(tvBack, true);
			} else if (v.getId() == R.id.text_page) {
				BbsUtils.setLinkStyle(tvPage, true);
			} else if (v.getId() == R.id.text_next) {
				BbsUtils.setLinkStyle(tvNext, true);
			} else if (v.getId() == R.id.text_end) {
				BbsUtils.setLinkStyle(tvEnd, true);
			} else if (v.getId() == R.id.layout_refresh_history_content) {
				if (imgRefresh != null) {
					imgRefresh
							.startAnimation(XianmoBBSActivity.imgScaleBAnimation);
				}
			} else if (v.getId() == R.id.layout_back_board) {
				if (imgBack != null) {
					imgBack.startAnimation(XianmoBBSActivity.imgScaleAnimation);
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v.getId() == R.id.text_top) {
				BbsUtils.setLinkStyle(tvTop, false);
				// Acts only if the finger is lifted inside the link, so sliding off cancels the
				// tap.
				if (BbsUtils.isTouchInView(event, tvTop)) {
					// On page 1 nothing reloads; from page 4, it jumps to 1.
					if (page > 1) {
						page = 1;
						loadPage(uid, page);
					}
				}
			} else if (v.getId() == R.id.text_back) {
				BbsUtils.setLinkStyle(tvBack, false);
				if (BbsUtils.isTouchInView(event, tvBack)) {
					// Stops at page 1: from page 2 it loads page 1, and on page 1 it does nothing.
					if (page > 1) {
						page--;
						loadPage(uid, page);
					}
				}
			} else if (v.getId() == R.id.text_page) {
				BbsUtils.setLinkStyle(tvPage, false);
				if (BbsUtils.isTouchInView(event, tvPage)) {
					showPageInputDialog();
				}
			} else if (v.getId() == R.id.text_next) {
				BbsUtils.setLinkStyle(tvNext, false);
				if (BbsUtils.isTouchInView(event, tvNext)) {
					// Advances one page, for example from 3 to 4, without comparing against
					// maxPage here.
					page++;
					loadPage(uid, page);
				}
			} else if (v.getId() == R.id.text_end) {
				BbsUtils.setLinkStyle(tvEnd, false);
				if (BbsUtils.isTouchInView(event, tvEnd)) {
					// Requests page -1 rather than a computed last-page number.
					page = -1;
					loadPage(uid, page);
				}
			} else if (v.getId() == R.id.layout_refresh_history_content) {
				// Refresh reloads the current page only when imgRefresh exists and the release
				// lands inside the refresh area.
				if (imgRefresh != null) {
					imgRefresh
							.startAnimation(XianmoBBSActivity.imgScaleBAnimation);

					if (BbsUtils.isTouchInView(event, layoutRefresh)) {
						loadPage(uid, page);
					}
				}
			} else if (v.getId() == R.id.layout_back_board) {
				if (imgBack != null) {
					imgBack.startAnimation(XianmoBBSActivity.imgScaleBAnimation);

					if (BbsUtils.isTouchInView(event, layoutBackBoard)) {
						finish();
					}
				}
			}
		}

		// Consuming every event keeps this listener receiving the ACTION_UP that follows a press.
		return true;
	}
}
