package com.eldato.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.pokercity.xianmoOL.DK.R;

/**
 * Changes the forum nickname (setNick, request 6). Opened by XianmoBBSActivity with request code
 * 10 and the current name in the "nick" extra; it always returns result code 10 with the name in
 * force under "nick".
 */
public class ModifyNickView extends Activity implements View.OnClickListener {
	static final String logTag = "ModifyNickView";

	Context context;
	/** The name in force: the one passed in, or the new one once the server accepted it. */
	String originalNick;
	private EditText nickInput;

	Handler handler = new Handler(new ModifyNickHandler(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modify_nick);
		BbsUtils.addActivity(this);
		context = this;

		originalNick = getIntent().getStringExtra("nick");
		if (originalNick == null) {
			originalNick = "";
		}
		nickInput = (EditText) findViewById(R.id.edit_nick);
		nickInput.setText(originalNick);
		Button postButton = (Button) findViewById(R.id.btn_post);
		postButton.setOnClickListener(this);
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			returnNick();
		} else if (v.getId() == R.id.btn_post) {
			String nick = nickInput.getText().toString();
			if ("".equals(nick.trim())) {
				ToastUtil.getInstance(this).show("昵称不得为空！");
			} else if (nick.contains(" ")) {
				ToastUtil.getInstance(this).show("昵称中不得包含空格!");
			} else {
				DebugLog.logInfo(logTag, "修改昵称 nick = " + nick);
				BbsApi.setNickname(GameData.account, GameData.sessionKey, nick,
						new ModifyNickCallback(this), App.channelId, App.getExtraInfo());
			}
		}
	}

	/** Closes the screen, handing the name in force back to the forum. */
	void returnNick() {
		Intent data = new Intent();
		data.putExtra("nick", originalNick);
		setResult(10, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnNick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
