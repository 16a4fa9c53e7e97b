/*
 * Draws one task row of the selected activity's detail list. It reads
 * ExchangeActivityPanel.activities[selectedIndex] and lays out, left to right, a price badge or
 * the task name, then each reward icon and amount, then a status at the right edge. The status
 * follows ActivityInfo's timer state. While pubTimer runs, or pubTime is zero or less, it shows
 * claimed text or the claim button, whose ClaimClickListener starts the claim request. Once
 * pubTimer is cleared with a positive pubTime, it shows expired text.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class RewardItem extends Widget {

	final ExchangeActivityPanel panel;

	private Button2 claimButton;

	private int index;

	public RewardItem(
			ExchangeActivityPanel panel,
			Context context,
			int i,
			boolean flag)
	{
		super(context);
		this.panel = panel;

		this.index = i;

		claimButton = new Button2(getContext());
		claimButton.setNormalBackground(panel.menuButton);
		claimButton.setFocusBackground(panel.menuButtonPressed);
		claimButton.setText("领取");
		claimButton.setClickListener(new ClaimClickListener(this, i));

		int w, h, init;
		// Height is the content background plus itemSpacing, or just the background when flag is
		// set.
		h = panel.contentBackground.getHeight() + panel.itemSpacing;
		if (flag) {
			init = panel.contentBackground.getHeight();
		} else {
			init = h;
		}
		w = panel.contentBackground.getWidth();
		setSize(w, init);
	}

	@Override
	public void close() {
	}

	@Override
	public void draw(GL10 gl)
	{
		if (ExchangeActivityPanel.activities == null)
			return;
		
		ActivityInfo act = ExchangeActivityPanel.activities[ExchangeActivityPanel.selectedIndex];

		// Drawing is skipped until the activity's task arrays have been built.
		if (act == null ||  act.taskLevels == null)
			return;
		
		int actId = act.actId;
		int triggerType = act.taskLevels[index];

		panel.contentBackground.draw(gl, getX(), getY(), 20);

		int textX = getX() + 10;
		int y = getY() + panel.contentBackground.getHeight() / 2;
		// The status is drawn inside the reward loop below, so a null or empty reward table draws
		// neither rewards nor status.
		int[][] rewardTable = act.rewards[index];

		// tighter spacing when more than two rewards share the row
		int offset, spacing;
		if (rewardTable == null || rewardTable.length > 2)
		{
			offset = 7;
			spacing = 13;
		} else {
			offset = 9;
			spacing = 16;
		}

		if (actId != panel.TYPE_NOTICE_A)
		{
			// For task level 15 in activity 3 the task count is drawn as a price badge in place of
			// the task name.
			if (triggerType == 15 && actId == 3)
			{
				int price = act.taskCounts[index];
				panel.footerBackground.draw(gl, textX, y, 6);
				GlDrawer.getInstance(gl).drawText4(gl, price + "元", textX + panel.footerBackground.getWidth() / 2, y, Color.YELLOW, Color.BLACK, 1, 3, panel.paint);
				textX += panel.footerBackground.getWidth() + spacing + 10;
			} else {
				GlDrawer.getInstance(gl).drawText4(gl, act.taskNames[index], textX, y, Color.YELLOW, Color.BLACK, 1, 6, panel.paint);
				// Names advance by the panel's maxTextWidth so reward columns line up across rows.
				textX += panel.maxTextWidth + 8;
			}
		}

		for (int i = 0; rewardTable != null && i < rewardTable.length; i++)
		{
			// Reward type is 1-based, so type 1 uses menuIcons[0]; a null icon is skipped but its
			// amount is still drawn.
			if (panel.menuIcons[rewardTable[i][0] - 1] != null)
			{
				panel.menuIcons[rewardTable[i][0] - 1].draw(gl, textX, y, 6);
				textX += panel.menuIcons[rewardTable[i][0] - 1].getWidth() + offset;
			}
			panel.paint.setColor(Color.WHITE);
			GlDrawer.getInstance(gl).drawText5(gl, ExchangeActivityPanel.formatAmount(rewardTable[i][1]), textX, y, 6, panel.paint);
			textX += Tools.measureText(panel.paint, ExchangeActivityPanel.formatAmount(rewardTable[i][1])) + spacing;

			// Status is right-aligned 10 pixels inside the content background's right edge.
			int bx = (getX() + panel.contentBackground.getWidth() - 10);
			if (act.pubTimer != null || act.pubTime <= 0 )
			{
				if (act.claimed[index])
				{
					panel.paint.setColor(Color.RED);
					GlDrawer.getInstance(gl).drawText5(gl, "已领取", bx - (claimButton.getWidth2() / 2), y, 3, panel.paint);
				} else {
					// The button look is chosen each frame: normal backgrounds once progress
					// reaches 1, frame backgrounds before that.
					if (act.progress[index] >= 1)
					{
						claimButton.setNormalBackground(panel.menuButton);
						claimButton.setFocusBackground(panel.menuButtonPressed);
					} else {
						claimButton.setNormalBackground(panel.menuButtonFrame);
						claimButton.setFocusBackground(panel.menuButtonFramePressed);
					}

					claimButton.setPosition(bx - claimButton.getWidth2(), y - claimButton.getHeight2() / 2);
					claimButton.draw(gl);
				}
			}else if(act.pubTimer == null && act.pubTime > 0)
			{
				panel.paint.setColor(Color.RED);
				GlDrawer.getInstance(gl).drawText5(gl, "已过期", bx - (claimButton.getWidth2() / 2), y, 3, panel.paint);
			}
		}
	}


	@Override
	public void recycle() {
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event)
	{
		// Touches are ignored when pubTime is positive and either pubTimer has been cleared or the
		// activity is TYPE_VIP; otherwise the claim button receives the event.
		if((ExchangeActivityPanel.activities[ExchangeActivityPanel.selectedIndex].pubTimer == null || ExchangeActivityPanel.activities[ExchangeActivityPanel.selectedIndex].actId == panel.TYPE_VIP)
				&& ExchangeActivityPanel.activities[ExchangeActivityPanel.selectedIndex].pubTime > 0)
		{
			return false;
		}
		return claimButton != null && claimButton.onTouchEvent2(event);
	}
}
