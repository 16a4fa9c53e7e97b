/*
 * Shows one forum's thread list a page at a time. onCreate takes fid, fname, manager and curpage
 * from the launching intent, builds the views, and requests the page through BbsApi.loadThreads
 * with a NetResultHandler. parseThreads turns a JSON reply into ThreadItem objects, and setupList
 * binds them to the ListView through a ThreadListAdapter. Back, home, refresh and paging are not
 * buttons but rectangles on the top bar, the bottom bar and the row above it, hit-tested in
 * onTouchEvent: a press marks a zone and a release acts on it. The forum named "官网公告" gets no
 * posting and has its refresh zone on the right.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;
import com.pokercity.xianmoOL.DK.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XianmoBBSListActivity extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * Each press flag is set on ACTION_DOWN for the zone touched, and all of them are cleared on
	 * the next ACTION_UP, which also restores each zone's look.
	 */
	private boolean homePressed;
	private boolean backPressed;
	private boolean refreshPressed;
	private boolean topPressed;
	private boolean upPressed;
	private boolean downPressed;
	private boolean endPressed;
	/**
	 * These bars' bounds define the touch zones; the page-row zones lie in a band one bottom-bar
	 * height tall directly above bottomLayout's top.
	 */
	LinearLayout topLayout;
	LinearLayout bottomLayout;
	LinearLayout pageLayout;
	private ListView listView;
	private TextView titleText;
	private Button publishButton;
	private Button closeButton;
	private ImageView homeImage;
	private ImageView backImage;
	private ImageView refreshImage;
	private TextView topText;
	private TextView endText;
	private TextView upText;
	private TextView downText;
	private TextView pagesText;

	int forumId;
	String forumName;
	String manager;
	BaseAdapter adapter;
	ProgressBar progressBar;

	/**
	 * This page number is sent with each load. parseThreads overwrites it with the reply's page,
	 * and -1 is sent to ask for the last page.
	 */
	int curPage; // 当前的页数
	int maxPage; // 页码的最大值
	/**
	 * Replaced by a new list whenever parseThreads gets a non-null reply that parses as JSON.
	 */
	List threads;

	/**
	 * Messages posted here are processed by ListMessageHandler on the thread that built the
	 * activity.
	 */
	Handler handler = new Handler(new ListMessageHandler(this));

	protected void onActivityResult(int requestCode, int resultCode,
			Intent results) {
		// Request code 0 is the one the publish button uses for PostBBSView; when that screen
		// returns, with any result code, the current page is reloaded.
		if (requestCode == 0) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			BbsApi.loadThreads(forumId, curPage, new NetResultHandler(this));
		}
		super.onActivityResult(requestCode, resultCode, results);
	}

	private void initViews() {
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.bbslist_list);
		listLayout.setBackgroundDrawable(XianmoBBSActivity.backgroundDrawable);
		titleText = (TextView) findViewById(R.id.text_list_title);
		// Bar heights are fixed sizes scaled by BbsUtils.screenWidthRatio against a 480 base: with
		// a ratio of 1.5, 48 becomes 72 px and 64 becomes 96 px.
		titleText.getLayoutParams().height = (int) (48F * BbsUtils.screenWidthRatio(
				this, 480F));

		topLayout = (LinearLayout) findViewById(R.id.bbslist_top);
		topLayout.getLayoutParams().height = (int) (64F * BbsUtils
				.screenWidthRatio(this, 480F));
		// Setting the params back requests a new layout, so the changed height is applied.
		topLayout.setLayoutParams(topLayout.getLayoutParams());

		bottomLayout = (LinearLayout) findViewById(R.id.bbslist_bottom);
		bottomLayout.getLayoutParams().height = (int) (64F * BbsUtils
				.screenWidthRatio(this, 480F));
		bottomLayout.setLayoutParams(bottomLayout.getLayoutParams());

		pageLayout = (LinearLayout) findViewById(R.id.list_page);
		pageLayout.getLayoutParams().height = (int) (64F * BbsUtils
				.screenWidthRatio(this, 480F));
		pageLayout.setLayoutParams(pageLayout.getLayoutParams());

		publishButton = (Button) findViewById(R.id.btn_publish);
		"官网公告".equals(forumName);
		publishButton.getPaint().setTypeface(Tools.getFontTypeface());
		publishButton.setTextSize(18F);
		publishButton.getPaint().setFakeBoldText(true);
		publishButton.setText("发表新帖");
		publishButton.setOnClickListener(this);
		
		LinearLayout empty_layout = (LinearLayout) findViewById(R.id.layout_empty);
		LinearLayout publish_layout = (LinearLayout) findViewById(R.id.layout_publish);

		// The "官网公告" forum hides the publish button and its layout and shows layout_empty instead;
		// any other forum gets the reverse.
		if("官网公告".equals(forumName)) {
			publish_layout.setVisibility(View.GONE);
			publishButton.setVisibility(View.GONE);
			empty_layout.setVisibility(View.VISIBLE);
		} else {
			publish_layout.setVisibility(View.VISIBLE);
			publishButton.setVisibility(View.VISIBLE);
			empty_layout.setVisibility(View.GONE);
		}

		homeImage = (ImageView) findViewById(R.id.img_back_home);

		topText = (TextView) findViewById(R.id.text_top);
		endText = (TextView) findViewById(R.id.text_end);
		upText = (TextView) findViewById(R.id.text_up);
		downText = (TextView) findViewById(R.id.text_down);
		backImage = (ImageView) findViewById(R.id.img_back);
		refreshImage = (ImageView) findViewById(R.id.img_refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		// Only close, publish and the page counter use click listeners; every other control is
		// reached through onTouchEvent.
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);

		pagesText = (TextView) findViewById(R.id.text_pages);
		pagesText.setOnClickListener(this);
		return;
	}

	/**
	 * Fills curPage, maxPage, the page counter and threads from the reply. A null reply changes
	 * nothing, and missing numbers become 0 through optInt. An exception is swallowed and leaves
	 * threads holding the items parsed before it.
	 */
	final void parseThreads(String result) {

		try {
			if (result != null) {
				JSONObject json = new JSONObject(result);
				// Taking the page from the reply is what turns a -1 last-page request into a real
				// page number.
				curPage = json.optInt("page");
				maxPage = json.optInt("maxpage");
				if (pagesText != null) {
					pagesText.setText(String.valueOf(curPage) + "/"
							+ String.valueOf(maxPage));
				}
				JSONArray jsonThreads = json.optJSONArray("threads");
				threads = new ArrayList();
				if (jsonThreads != null) {
					for (int i = 0; i < jsonThreads.length(); i++) {
						JSONObject jsonData = jsonThreads.optJSONObject(i);
						ThreadItem threadItem = new ThreadItem();
						threadItem.viewCount = jsonData.optInt("views");
						threadItem.replyCount = jsonData.optInt("replies");

						threadItem.replyName = jsonData
								.optString("lastposter");
						// Unlike the opt calls, getLong throws when lastpost is missing, which
						// stops the loop at that thread. Seconds become milliseconds here and for
						// dateline.
						threadItem.replyTime = jsonData.getLong("lastpost") * 1000L;
						threadItem.fid = jsonData.optInt("fid");
						threadItem.tid = jsonData.optInt("tid");
						threadItem.title = URLDecoder.decode(jsonData
								.optString("subject"), "UTF-8");
						threadItem.author = jsonData.optString("author");

						threadItem.dateline = jsonData.optLong("dateline") * 1000L;
						threadItem.avatar = jsonData.optString("avatar");
						threadItem.solved = jsonData.optInt("solve");
						// A non-empty avatar gets the "menu_pthead" prefix. A missing one, which
						// optString returns as an empty string, becomes "menu_pthead02.gif". Then
						// ".gif" is swapped for ".gf", so "03.gif" ends as "menu_pthead03.gf".
						if (threadItem.avatar != null
								&& (threadItem.avatar == null || !threadItem.avatar
										.equals("")))
							threadItem.avatar = "menu_pthead"
									+ threadItem.avatar;
						else
							threadItem.avatar = "menu_pthead02.gif";
						if (threadItem.avatar != null
								&& threadItem.avatar.endsWith(".gif")) {
							threadItem.avatar = threadItem.avatar.replace(
									".gif", ".gf");
						}
						// Any positive displayorder marks the thread sticky.
						threadItem.sticky = jsonData
								.optInt("displayorder") > 0 ? 1 : 0;

						// A thread is new when its post time and the server time fall on the same
						// day as computed by CommonUtils.startOfDayGmt8.
						threadItem.isNew = CommonUtils
								.startOfDayGmt8(threadItem.dateline) == CommonUtils
								.startOfDayGmt8(GameData.getServerTime()) ? 1
								: 0;
						threads.add(threadItem);
					}
					return;
				}
			}
		} catch (Exception e) {
		}
		return;
	}

	/**
	 * Each call builds a new click listener and adapter over the current threads list, so it
	 * belongs after parseThreads has filled that list.
	 */
	final void setupList() {
		listView = (ListView) findViewById(R.id.list_bbs);

		listView.setOnItemClickListener(new BbsItemClickListener(this));

		adapter = new ThreadListAdapter(this, threads, getApplicationContext());
		listView.setAdapter(adapter);
		return;
	}

	private void showPageDialog() {
		// The input accepts digits only, up to 8 characters. Its hint is the counter's "page/max"
		// text, or a prompt when that text is empty.
		EditText inputServer = new EditText(this);
		inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputServer.setHintTextColor(-7829368);
		inputServer.setFilters(new InputFilter[] { new android.text.InputFilter.LengthFilter(8) });
		// This local shadows the curPage field and starts empty, so it ends up as just the trimmed
		// counter text.
		String curPage = "";
		if (pagesText != null) {
			curPage = new StringBuilder(String.valueOf(curPage)).append(
					pagesText.getText().toString().trim()).toString();
		}
		if (curPage.equals(""))
			inputServer.setHint("请输入页数");
		else
			inputServer.setHint(curPage);
		inputServer.setHintTextColor(-7829368);
		// Jumping and cancelling are left to PageJumpClickListener and CancelInputDialogListener,
		// both given the input view.
		new android.app.AlertDialog.Builder(this).setTitle("请输入页数:")
				.setIcon(android.R.drawable.ic_dialog_info).setView(inputServer)
				.setPositiveButton("确定", new PageJumpClickListener(this, inputServer))
				.setNegativeButton("取消", new CancelInputDialogListener(this, inputServer)).show();
	}

	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_close:
				BbsUtils.showExitDialog(this);
				break;

			case R.id.btn_publish:
				// The "官网公告" forum only shows a no-permission toast. Any other forum starts
				// PostBBSView with fid and request code 0, which onActivityResult matches.
				if("官网公告".equals(forumName)) {
					ToastUtil.getInstance(this).show("您的权限不够，无法在此版块发帖！");
				}
				else {
					Intent mIntent = new Intent();
					mIntent.setClass(this, PostBBSView.class);
					Bundle extras = new Bundle();
					// 往Bundle中存放数据
					extras.putInt("fid", forumId);
					// 将Bundle添加到Intent
					mIntent.putExtras(extras);
					// 发送Intent
					startActivityForResult(mIntent, 0);
				}
				break;

			case R.id.text_pages:
				showPageDialog();
				break;

			default:
				break;
			}
		}
	}

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		DebugLog.logVerbose("XianmoBBSListActivity", "onCreate");

		// The background is decoded once and kept in static fields of XianmoBBSActivity, so later
		// instances reuse it.
		if (XianmoBBSActivity.backgroundBitmap == null && XianmoBBSActivity.backgroundDrawable == null) {
			XianmoBBSActivity.backgroundBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.mbbbsbg05);
			XianmoBBSActivity.backgroundDrawable = new BitmapDrawable(getResources(),
					XianmoBBSActivity.backgroundBitmap);
		}

		setContentView(R.layout.layout_bbslist);
		BbsUtils.addActivity( (Activity) this);
		Intent intent = getIntent();
		DebugLog.logVerbose("bbs", intent.toString());
		// getExtras must return a bundle here. forumName has to be set before initViews, because
		// initViews chooses the publish layout by it.
		Bundle bundle = intent.getExtras();
		forumId = bundle.getInt("fid");
		forumName = bundle.getString("fname");
		manager = bundle.getString("manager");
		DebugLog.logVerbose("bbsmanager", "list manager :" + manager);
		curPage = bundle.getInt("curpage");
		initViews();
		// A missing curpage extra reads as 0 and is treated as page 1.
		if (curPage == 0) {
			curPage = 1;
		}
		DebugLog.logVerbose("bbs", "bundle.getInt = "
				+ bundle.getInt("moduleid", -1)
				+ " bundle.getStr = " + bundle.getString("modulename"));

		// An fid of -1 returns RESULT_CANCELED with a flag extra. finish() only schedules the
		// close, so the load request below still runs.
		if (forumId != -1) {
			titleText.setText(forumName);
		} else {
			ToastUtil.getInstance(this).show("获取失败");
			Intent intent2 = new Intent();
			Bundle bundl = new Bundle();
			// 往Bundle中存放数据
			bundl.putInt("返回失败", 1);
			// 将Bundle添加到Intent
			intent2.putExtras(bundl);

			setResult(RESULT_CANCELED, intent2);
			finish();
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		BbsApi.loadThreads(forumId, curPage, new NetResultHandler(this));
	}

	protected void onDestroy() {
		DebugLog.logVerbose("XianmoBBSListActivity", "onDestroy");
		super.onDestroy();
		return;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		// Key code 4 is the Back key: it returns RESULT_OK to the caller and is consumed.
		if (keyCode == 4) {
			setResult(RESULT_OK, new Intent(this, XianmoBBSActivity.class));
			finish();
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;

	}

	/**
	 * These lifecycle overrides only log a verbose line and call through to Activity.
	 */
	protected void onPause() {
		DebugLog.logVerbose("XianmoBBSListActivity", "onPause");
		super.onPause();
	}

	protected void onRestart() {
		DebugLog.logVerbose("XianmoBBSListActivity", "onRestart");
		super.onRestart();
	}

	protected void onResume() {
		DebugLog.logVerbose("XianmoBBSListActivity", "onResume");
		super.onResume();
	}

	protected void onStart() {
		DebugLog.logVerbose("XianmoBBSListActivity", "onStart");
		super.onStart();
	}

	protected void onStop() {
		DebugLog.logVerbose("XianmoBBSListActivity", "onStop");
		super.onStop();
	}

	/**
	 * Zones are tested in an else-if chain, so the first match wins. With 480-wide bars at x=0,
	 * back is 0–120 and refresh is 160–320 (320–480 for "官网公告"). Home is the top bar's left 0–120.
	 * In the row above the bottom bar, first is 0–80 and previous is 80–160 of pageLayout's width,
	 * next is 320–400, and last runs from 400 to pageLayout's right.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == 0) {
			if (bottomLayout != null
					&& BbsUtils.isTouchInRect(this, event, bottomLayout
							.getLeft(), bottomLayout.getTop(), bottomLayout
							.getLeft()
							+ bottomLayout.getWidth() / 4, bottomLayout
							.getBottom())) {
				backPressed = true;
				if (backImage != null)
					backImage.startAnimation(XianmoBBSActivity.imgScaleAnimation);
			} else if (bottomLayout != null
					&& BbsUtils.isTouchInRect(this, event, bottomLayout
							.getLeft()
							+ bottomLayout.getWidth() / 3, bottomLayout
							.getTop(), bottomLayout.getLeft()
							+ bottomLayout.getWidth() * 2 / 3, bottomLayout
							.getBottom()) && !"官网公告".equals(forumName)) {
				refreshPressed = true;
				if (refreshImage != null)
					refreshImage.startAnimation(XianmoBBSActivity.imgScaleAnimation);
			} else if (bottomLayout != null
					&& BbsUtils.isTouchInRect(this, event, bottomLayout
							.getLeft()
							+ bottomLayout.getWidth() * 2 / 3, bottomLayout
							.getTop(), bottomLayout.getRight(), bottomLayout
							.getBottom()) && "官网公告".equals(forumName)) {
				refreshPressed = true;
				if (refreshImage != null)
					refreshImage.startAnimation(XianmoBBSActivity.imgScaleAnimation);
			} else if (topLayout != null
					&& BbsUtils.isTouchInRect(this, event, topLayout.getLeft(),
							topLayout.getTop(), topLayout.getLeft()
									+ topLayout.getWidth() / 4, topLayout
									.getBottom())) {
				homePressed = true;
				if (homeImage != null)
					homeImage.startAnimation(XianmoBBSActivity.imgScaleAnimation);
			} 			else if (pageLayout != null
					&& bottomLayout != null
					&& BbsUtils.isTouchInRect(
							this,
							event,
							bottomLayout.getLeft(),
							bottomLayout.getTop() - bottomLayout.getHeight(),
							bottomLayout.getLeft() + pageLayout.getWidth() / 6,
							bottomLayout.getTop())) {
				topPressed = true;
				BbsUtils.setLinkStyle(topText, topPressed);
			} else if (pageLayout != null
					&& bottomLayout != null
					&& BbsUtils.isTouchInRect(
							this,
							event,
							bottomLayout.getLeft() + pageLayout.getWidth() / 6,
							bottomLayout.getTop() - bottomLayout.getHeight(),
							bottomLayout.getLeft() + pageLayout.getWidth() / 3,
							bottomLayout.getTop())) {
				upPressed = true;
				BbsUtils.setLinkStyle(upText, upPressed);
			} else if (pageLayout != null
					&& bottomLayout != null
					&& BbsUtils.isTouchInRect(this, event, bottomLayout
							.getLeft()
							+ bottomLayout.getWidth() * 2 / 3, bottomLayout
							.getTop()
							- bottomLayout.getHeight(), bottomLayout.getLeft()
							+ bottomLayout.getWidth() * 5 / 6, bottomLayout
							.getTop())) {
				downPressed = true;
				BbsUtils.setLinkStyle(downText, downPressed);
			} else if (pageLayout != null
					&& bottomLayout != null
					&& BbsUtils.isTouchInRect(this, event, bottomLayout
							.getLeft()
							+ bottomLayout.getWidth() * 5 / 6, bottomLayout
							.getTop()
							- bottomLayout.getHeight(), pageLayout.getRight(),
							bottomLayout.getTop())) {
				endPressed = true;
				BbsUtils.setLinkStyle(endText, endPressed);
			}
		} else if (event.getAction() == 1) {
			// Back and refresh act only if the press began in the same zone; home and the four
			// page zones act on where the finger lifts alone.
			if (backPressed
					&& bottomLayout != null
					&& BbsUtils.isTouchInRect(this, event, bottomLayout
							.getLeft(), bottomLayout.getTop(), bottomLayout
							.getLeft()
							+ bottomLayout.getWidth() / 4, bottomLayout
							.getBottom())) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				intent.setClass(this, XianmoBBSActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			} else if (refreshPressed
					&& bottomLayout != null
					&& BbsUtils.isTouchInRect(this, event, bottomLayout
							.getLeft()
							+ bottomLayout.getWidth() / 3, bottomLayout.getTop(),
							bottomLayout.getLeft() + bottomLayout.getWidth()
									* 2 / 3, bottomLayout.getBottom())  && !"官网公告".equals(forumName)) {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				BbsApi.loadThreads(forumId, curPage, new NetResultHandler(this));
			} 						
			else if (refreshPressed
					&& bottomLayout != null
					&& BbsUtils.isTouchInRect(this, event, bottomLayout
							.getLeft()
							+ bottomLayout.getWidth() * 2 / 3, bottomLayout
							.getTop(), bottomLayout.getRight(), bottomLayout
							.getBottom()) && "官网公告".equals(forumName)) {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				BbsApi.loadThreads(forumId, curPage, new NetResultHandler(this));
			} else if (topLayout != null
					&& BbsUtils.isTouchInRect(this, event, topLayout.getLeft(),
							topLayout.getTop(), topLayout.getLeft()
									+ topLayout.getWidth() / 4, topLayout
									.getBottom())) {
				setResult(RESULT_OK, new Intent(this, XianmoBBSActivity.class));
				finish();
			} else if (pageLayout != null
					&& bottomLayout != null
					&& BbsUtils.isTouchInRect(
							this,
							event,
							bottomLayout.getLeft(),
							bottomLayout.getTop() - bottomLayout.getHeight(),
							bottomLayout.getLeft() + pageLayout.getWidth() / 6,
							bottomLayout.getTop())) {
				curPage = 1;
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				BbsApi.loadThreads(forumId, curPage, new NetResultHandler(this));
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			} else if (pageLayout != null
					&& bottomLayout != null
					&& BbsUtils.isTouchInRect(
							this,
							event,
							bottomLayout.getLeft() + pageLayout.getWidth() / 6,
							bottomLayout.getTop() - bottomLayout.getHeight(),
							bottomLayout.getLeft() + pageLayout.getWidth() / 3,
							bottomLayout.getTop())) {
				// Previous never goes below 1: from page 1 it reloads page 1.
				curPage--;
				if (curPage < 1)
					curPage = 1;
				BbsApi.loadThreads(forumId, curPage, new NetResultHandler(this));
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			} else if (pageLayout != null
					&& bottomLayout != null
					&& BbsUtils.isTouchInRect(this, event, bottomLayout
							.getLeft()
							+ bottomLayout.getWidth() * 2 / 3, bottomLayout
							.getTop()
							- bottomLayout.getHeight(), bottomLayout.getLeft()
							+ bottomLayout.getWidth() * 5 / 6, bottomLayout
							.getTop())) {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				// Next is capped at maxPage: on page 5 of 5 it goes to 6 and back to 5, so page 5
				// is reloaded.
				curPage++;
				if (curPage > maxPage)
					curPage = maxPage;

				BbsApi.loadThreads(forumId, curPage, new NetResultHandler(this));
			} else if (pageLayout != null
					&& bottomLayout != null
					&& BbsUtils.isTouchInRect(
							this,
							event,
							bottomLayout.getLeft() + bottomLayout.getWidth()
									* 5 / 6,
							bottomLayout.getTop() - bottomLayout.getHeight(),
							pageLayout.getRight(), bottomLayout.getTop())) {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				// -1 is sent instead of maxPage; parseThreads replaces it with the page number in
				// the reply.
				curPage = -1; // 末页
				DebugLog.logVerbose("bbs", "发送： curPage =" + curPage);
				BbsApi.loadThreads(forumId, curPage, new NetResultHandler(this));
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
			}
			// Whichever zone acted, every press flag is cleared here and its zone's release
			// animation or link style is applied.
			if (homePressed) {
				homePressed = false;
				if (homeImage != null)
					homeImage.startAnimation(XianmoBBSActivity.imgScaleBAnimation);
			}
			if (backPressed) {
				backPressed = false;
				if (backImage != null)
					backImage.startAnimation(XianmoBBSActivity.imgScaleBAnimation);
			}
			if (refreshPressed) {
				refreshPressed = false;
				if (refreshImage != null)
					refreshImage.startAnimation(XianmoBBSActivity.imgScaleBAnimation);
			}
			if (topPressed) {
				topPressed = false;
				BbsUtils.setLinkStyle(topText, topPressed);
			}
			if (upPressed) {
				upPressed = false;
				BbsUtils.setLinkStyle(upText, upPressed);
			}
			if (downPressed) {
				downPressed = false;
				BbsUtils.setLinkStyle(downText, downPressed);
			}
			if (endPressed) {
				endPressed = false;
				BbsUtils.setLinkStyle(endText, endPressed);
			}
		}
		// Whether the event is consumed is left to Activity.onTouchEvent, whose result is
		// returned.
		return super.onTouchEvent(event);
	}
}
