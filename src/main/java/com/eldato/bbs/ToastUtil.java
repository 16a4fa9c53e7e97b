package com.eldato.bbs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.pokercity.xianmoOL.DK.R;

/**
 * Toast工具类
 * 
 */
public class ToastUtil {

	private static ToastUtil instance;
	private TextView textView;
	private android.widget.Toast toast;


	/**
	 * 私有的构造器
	 * 
	 */
	private ToastUtil(Context context) {

		textView = new TextView(context);
		textView.setTextColor(Color.BLACK);

		// 居中
		textView.setGravity(Gravity.CENTER);

		textView.setTextSize(16);
		textView.setPadding(6, 10, 6, 10);
		textView.setBackgroundResource(R.drawable.corner_view_white);

		// 宽度为屏幕宽度的4/5
		textView.setWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);

		toast = new android.widget.Toast(context);

		// 居中显示，x，y均为0
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(android.widget.Toast.LENGTH_SHORT);
	}

	/**
	 * 单例获取本类的对象
	 * 
	 * @return 唯一的实例
	 */
	public static ToastUtil getInstance(Context context) {
		// Only the application context of the first caller is kept, and later calls reuse that
		// instance whatever context they pass.
		if (instance == null) {
			instance = new ToastUtil(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 显示提示
	 * 
	 * @param msg 提示内容
	 */
	public void show(String msg) {
		// The same TextView and Toast are reused, so a new message replaces the text of the one
		// showing.
		textView.setText(msg);
		toast.setView(textView);
		toast.show();
	}

}
