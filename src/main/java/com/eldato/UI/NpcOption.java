/*
 * Draws one selectable dialog row. It sizes itself to the owner's panel texture, or to 290x37
 * before that texture has loaded, and draws the panel with its text underlined. The text layout is
 * built lazily and cached in labelView; nulling it, as refreshGoldCount does, forces a rebuild
 * with the new text. A bounty row (-7) with no attempts left draws a countdown, or a fetching
 * message, in place of its text.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TaskData;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.graphics.GlDrawer;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

public class NpcOption extends Widget {
	public String text;

	/**
	 * Set by a touch down inside the dialog and cleared by most other outcomes; a release selects
	 * the row only while it is set.
	 */
	boolean pressed4;
	TextLayout labelView;
	final NpcDialog owner;
	TaskData task;
	int action;

	public NpcOption(NpcDialog obj, Context context) {
		super(context);
		this.owner = obj;
		if (owner.panelImage != null) {
			setSize(owner.panelImage.getWidth(), owner.panelImage.getHeight());
		} else {
			setSize(290, 37);
		}
	}

	@Override
	public void draw(GL10 g) {
		if (owner.panelImage != null) {
			owner.panelImage.draw(g, getX(), getY(), 20);
		}

		// The text area keeps 25px free on each side of the panel, so the 290px fallback leaves
		// 240px.
		int w = (owner.panelImage != null ? owner.panelImage.getWidth() : 290) - 25 - 25;// 文字最大显示宽度
		int h = Tools.getFontHeight(CityScene.getInstance().paint);
		int x = getX() + 25;
		int y = getY() + (getHeight2() - h) / 2;
		boolean needDraw = true;

		if (action == -7
				&& GameData.getInstance().rewardTaskTimes <= 0) {
			// 每日悬赏可领取次数没有了，显示增长的倒计时
			CityScene.getInstance().paint.setColor(0xFFFF0000);
			String title;
			if (GameData.getInstance().rewardTaskTimer != null
					&& !GameData.getInstance().rewardTaskTimer.isFinished()) {
				title = GameData.getInstance().rewardTaskTimer
						.getTimeText(0) + "后增加1次";
			} else {
				title = "联网获取次数中";
			}
			GlDrawer.getInstance(g).drawText5(g,title, x,
					y, 20,CityScene.getInstance().paint);

			CityScene.getInstance().paint.setColor(0xFFEAD955);
			GlDrawer.getInstance(g)
					.drawLine(
							g,
							x,
							y + h,
							x
									+ Tools.measureText(
											CityScene.getInstance().paint, title),
							y + h, 0xFFEAD955);
			needDraw = false;
		}

		if (needDraw) {
			if (labelView == null) {
				labelView = new TextLayout(getContext(), CityScene.getInstance().paint, NpcDialog.getLayer6());
				labelView.setSize(w, h);

				labelView.addText(text, "|", 0xFFEAD955);
			}

			if (labelView != null) {
				labelView.setPosition2(x, y);
				labelView.drawPart(g, 0);
				GlDrawer.getInstance(g).drawLine(
						g,
						x,
						y + h,
						x + labelView.getRowWidth(0),
						y + h,
						0xFFEAD955);
			}
		}
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}

}
