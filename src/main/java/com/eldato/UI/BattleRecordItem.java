/*
 * Builds and draws one row of the brawl battle log. The constructor composes the message from the
 * record type, the opponent name and the streak counts, then measures the whole row with the
 * owner's paint so the click button can span it. draw renders the text and the two numbers into
 * one cached texture and draws the two currency icons into the gaps left between them; recycle
 * releases that texture. Touching the row selects it in the owner, and clicking its button opens a
 * replay confirmation handled by ReplayConfirmListener.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * 大乱斗战斗记录
 * 
 */
class BattleRecordItem extends Widget implements ClickListener {
	final SuperBattle owner;
	private HelpButton headView;
	long time;
	int type;// 战报类型
	String text = "";
	int spacing = 10;
	private Texture2D textBitmap;// 信息
	private String enemyName;
	private int streak;
	private int reward;
	private int totalWidth;

	public BattleRecordItem(SuperBattle owner, Context context, long time,
			int type, String name, int killStreak, int deadStreak,
			int currencyNum, int defendStreak) {
		super(context);
		this.owner = owner;
		this.enemyName = name;
		// The number shown after the first icon is deadStreak, not killStreak.
		this.streak = deadStreak;
		this.reward = currencyNum;
		this.time = time;
		this.type = type;

		// Type 2 builds a defeat message and type 1 a victory message; any other type leaves text
		// empty.
		if (type == 2) {
			text = "您遭遇了" + name + "不幸战败，";
			if (killStreak > 1) {
				text += killStreak + "连杀被终结，";
			}
			text += "获得";
		} else if (type == 1) {
			text = "您";
			// A streak title is only added when this win did not end the opponent's streak.
			if (killStreak > 1 && defendStreak <= 1)// 连斗几字1级以上称号就显示
			{
				//连斗称号
				for (int k = 0; SuperBattle.killInfo != null && k < SuperBattle.killInfo.length; k++) {
					if (k == SuperBattle.killInfo.length - 1) {
						if (killStreak >= CommonUtils.parseInt(SuperBattle.killInfo[k][0])) {
							text += SuperBattle.killInfo[k][1] + "，";
						}
					} else {
						if (killStreak >= CommonUtils.parseInt(SuperBattle.killInfo[k][0])
								&& killStreak < CommonUtils
										.parseInt(SuperBattle.killInfo[k + 1][0])) {
							text += SuperBattle.killInfo[k][1] + "，";
						}
					}
				}
			}
			if (defendStreak > 1)
				text += "终结了" + name + "的" + defendStreak + "连杀" + "，";
			else
				text += "战胜了" + name + "，";
			if (killStreak > 1)
				text += "取得了" + killStreak + "连杀，";
			text += "获得";
		}
		DebugLog.print(SuperBattle.logTag + "BatReItem:" + text);

		if (owner.paint != null) {
			owner.paint.setTextSize(15);
			// Row width is the text, both icons, the streak with its comma, the reward and four
			// spacings; it stays 0 when the owner has no paint.
			totalWidth = CommonUtils.measureText(owner.paint, text)
					+ owner.firstCurrencyIcon.getWidth()
					+ owner.secondCurrencyIcon.getWidth()
					+ CommonUtils.measureText(owner.paint, streak + "，")
					+ CommonUtils.measureText(owner.paint, reward + "") + spacing * 4;
		}
		setSize(555, 25);
		DebugLog.print(SuperBattle.logTag + "lenght_total:" + totalWidth);
	}

	/**
	 * The button is created on the first draw, so touches before that skip it through the null
	 * check in onTouchEvent2.
	 */
	private void initHeadView() {
		if (headView == null) {
			headView = new HelpButton(getContext());
			headView.setHeight(owner.lineHeight);
			headView.setWidth(totalWidth);
			headView.setClickListener(this);
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (owner.selectedItem == this) {
			GlDrawer.getInstance(gl).drawRoundRect(gl, getX() + 10, getY(),
					getWidth2() - 20, getHeight2(), 10, 0xaf201e1e, true, 2);
		}
		initHeadView();
		owner.paint.setTextSize(15);
		// y_str is the text baseline inside the texture, not a screen coordinate.
		int x_str = getX() + 35, y_str = owner.lineHeight;
		headView.setPosition(x_str, getY());
		// The texture is built once, because text and the numbers never change after construction.
		if (textBitmap == null) {
			Bitmap bitmap = Bitmap.createBitmap(getWidth2(), getHeight2(),
					Bitmap.Config.ARGB_4444);

			DebugLog.print(SuperBattle.logTag + "==getWidth():" + getWidth2()
					+ "==getHeight():" + getHeight2());

			Canvas canvas = new Canvas(bitmap);
			// 纹理内的坐标从位图左边起算
			x_str = 35;
			canvas.drawText(text, x_str, y_str, owner.paint);
			DebugLog.print(SuperBattle.logTag + "==x_str:" + x_str + "==y_str:" + y_str);
			// The gap of spacing, icon width and spacing is where the icon is drawn later. With
			// text 200 px wide, icon 20 and spacing 10, the streak starts at 35 + 200 + 10 + 20 +
			// 10 = 275.
			x_str += CommonUtils.measureText(owner.paint, text) + spacing
					+owner.firstCurrencyIcon.getWidth()+spacing;
			canvas.drawText(streak + "", x_str, y_str, owner.paint);
			x_str += CommonUtils.measureText(owner.paint, streak + "") + spacing
					+owner.firstCurrencyIcon.getWidth()+spacing;
			canvas.drawText(reward+"", x_str, y_str, owner.paint);
			textBitmap = GlDrawer.newTexture(bitmap);
		}
		if (textBitmap != null)
			textBitmap.draw(gl, getX(), getY(),20);

		//连斗图标
		x_str = getX() + 35 + CommonUtils.measureText(owner.paint, text) + spacing;
		owner.firstCurrencyIcon.draw(gl, x_str, getY(),20);
		x_str += owner.firstCurrencyIcon.getWidth()+spacing+CommonUtils.measureText(owner.paint, streak + "")+spacing;
		owner.secondCurrencyIcon.draw(gl, x_str, getY(),20);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// The touch point is tested as a 1x1 rectangle; any touch inside selects the row and is
		// consumed, whether or not the button handles it.
		if (Tools
				.rectIntersects(getX(), getY(), getWidth2(), getHeight2(),
						(int) event.getX(), (int) event.getY(), 1, 1)) {
			owner.selectedItem = this;
			if (headView != null) {
				if (headView.onTouchEvent2(event)) {
					return true;
				}
			}
			return true;
		}
		return false;
	}
	@Override
	public boolean handle(Widget view) {
		// Only the row's own button opens the dialog, but every click is reported as handled.
		if (headView == view) {
			// 回放
			DialogUtil.showConfirm("大乱斗记录", "观看与 " + enemyName + " 战斗回放|是否确定？",
					new ReplayConfirmListener(this), null);
		}
		return true;
	}

	@Override
	public void recycle() {
		if (textBitmap != null) {
			App
					.getInstance().getGameView().releaseTexture(textBitmap);
			// Clearing the reference makes the next draw build the texture again.
			textBitmap = null;
		}
	}

	@Override
	public void close() {

	}

}
