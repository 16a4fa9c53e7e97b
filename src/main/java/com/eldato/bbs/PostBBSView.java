/*
 * Screen for composing a forum topic on the board whose number arrives as the "fid" intent extra.
 * onCreate reads that number, shows the progress bar and requests the board's tags from BbsApi
 * through a PostNetCallback, then sets up the buttons and fields. Pressing post validates the
 * title and content, sends message code 2 to the handler and passes the text, session data and
 * typeId to BbsApi.postTopic with another PostNetCallback. While the posting flag is true, button
 * clicks are ignored and touches that reach the activity are consumed.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;
import com.pokercity.xianmoOL.DK.R;

import java.util.List;

public class PostBBSView extends Activity implements View.OnClickListener {
	// ui
	public EditText etTitle;
	public Spinner spinnerTag;
	public EditText etContent;
	public Button btnCancel;
	public Button btnPost;
	public ProgressBar progressBar;
	public TextView tvSpinnerTitle; // 下拉框标题

	public int required = 0;

	// data
	public int fid; // 哪个版面？
	/**
	 * Set when the tag request starts; while it is true, onClick returns at once and onTouchEvent
	 * consumes the event.
	 */
	public boolean posting;
	public List boardItems;
	public List boardNames;
	/**
	 * Tag id sent with the post; it starts null and goes to postTopic unchanged, so a post made
	 * before it is assigned carries null.
	 */
	String typeId;

	// 消息处理
	Handler handler = new Handler(new PostMessageHandler(this));

	/**
	 * 获取版面号
	 */
	public void readFid() {
		// Without extras, fid keeps its default 0, and that board number is then used for both tag
		// loading and posting.
		Bundle bn = getIntent().getExtras();

		if (bn != null) {
			fid = bn.getInt("fid");
		}
	}

	private LinearLayout layoutTop;
	private LinearLayout layoutBottom;

	/**
	 * 初始化界面
	 */
	public void initViews() {
		// 标题栏
		layoutTop = (LinearLayout) findViewById(R.id.layout_top);
		// The height is 64 units of a 480-wide layout scaled by the screen ratio, so a ratio of
		// 1.5 gives 96 pixels; handing the same params back through setLayoutParams requests a new
		// layout.
		layoutTop.getLayoutParams().height = (int) (BbsUtils
				.screenWidthRatio(this, 480) * 64);
		layoutTop.setLayoutParams(layoutTop.getLayoutParams());

		layoutBottom = (LinearLayout)findViewById(R.id.layout_bottom);
		layoutBottom.getLayoutParams().height = (int) (BbsUtils
				.screenWidthRatio(this, 480) * 64);
		layoutBottom.setLayoutParams(layoutBottom.getLayoutParams());
		
		// 取消键
		if (btnCancel == null) {
			btnCancel = (Button) findViewById(R.id.btn_cancel);
			btnCancel.getPaint().setTypeface(Tools.getFontTypeface());
			btnCancel.setTextSize(18);
			btnCancel.getPaint().setFakeBoldText(true);
			btnCancel.setText("取消");
			btnCancel.setOnClickListener(this);
		}

		// 发表键
		if (btnPost == null) {
			btnPost = (Button) findViewById(R.id.btn_post);
			btnPost.getPaint().setTypeface(Tools.getFontTypeface());
			btnPost.setOnClickListener(this);
			btnPost.setTextSize(18);
			btnPost.getPaint().setFakeBoldText(true);
			btnPost.setText("发表");
		}

		if (spinnerTag == null) {
			spinnerTag = (Spinner) findViewById(R.id.spinner_tag);
		}

		if (etContent == null) {
			etContent = (EditText) findViewById(R.id.edit_content);
		}

		if (etTitle == null) {
			etTitle = (EditText) findViewById(R.id.edit_title);
		}

		if (tvSpinnerTitle == null) {
			tvSpinnerTitle = (TextView) findViewById(R.id.text_spinner_title);
		}
	}

	/**
	 * 提交帖子
	 */
	public void submitPost() {
		if (etTitle == null || etContent == null) {
			return;
		}

		// Checks run in order: empty title, short title, empty content; the first failure shows a
		// toast and returns before any request.
		if (etTitle.getText() == null || "".equals(etTitle.getText().toString())) {
			ToastUtil.getInstance(this).show("标题不得为空！");
			return;
		} else if (etTitle.getText().toString().length() < 10) {
			ToastUtil.getInstance(this).show("标题不得少于10个字符!");
			return;
		}

		if (etContent.getText() == null
				|| "".equals(etContent.getText().toString())) {
			ToastUtil.getInstance(this).show("内容不得为空！");
			return;
		}

		String title = etTitle.getText().toString();
		String content = etContent.getText().toString();

		// The handler gets code 2 before the request goes out; PostMessageHandler decides what
		// that code does.
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);

		// 发送给服务器
		BbsApi.postTopic(fid, GameData.account, GameData.sessionKey, title,
				content, new PostNetCallback(this), typeId, App.channelId,
				App.getExtraInfo());
	}

	@Override
	public void onClick(View v) {
		if (posting) {
			return;
		}

		switch (v.getId()) {
		case R.id.btn_cancel:
			// 是否确定退出
			new AlertDialog.Builder(this)
					.setTitle("发帖：")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("取消发帖，是否取消？")
					.setPositiveButton("是", new PostExitClickListener(this))
					.setNegativeButton("否", new DismissClickListener(this))
					.show();

			break;

		case R.id.btn_post:
			submitPost();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_post_bbs);

		// 获取版面号
		readFid();

		if (progressBar == null) {
			progressBar = (ProgressBar) findViewById(R.id.bar_post);
		}
		// Tags are requested only when the progress bar exists, and fid must already be read
		// because it is the request's argument; without the bar, posting stays false and the form
		// is usable with no tags.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
			posting = true;

			BbsApi.loadAllTags(fid, new PostNetCallback(this));
		}

		initViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (posting) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}
}
