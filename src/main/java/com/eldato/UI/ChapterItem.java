/*
 * Draws one row of the activity title list in ExchangeActivityPanel: the name of the activity at
 * its index, with a background and yellow text when that index equals the shared selectedIndex. On
 * a tap it selects a row and asks the panel to show that activity.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class ChapterItem extends Widget {

	final ExchangeActivityPanel panel;
	private int index;

	private int touchStartY;

	public ChapterItem(
			ExchangeActivityPanel panel,
			Context context,
			int i,
			boolean flag)
	{
		super(context);
		this.panel = panel;

		this.index = i;

		int w, h, init;

		// Row height is the title background plus itemSpacing; when flag is set the spacing is
		// left off.
		h = panel.itemSpacing + panel.titleBackground.getHeight();
		if (flag) {
			init = panel.titleBackground.getHeight();
		} else {
			init = h;
		}
		w = panel.titleBackground.getWidth();
		setSize(w, init);
	}

	@Override
	public void close() {
		
	}

	@Override
	public void draw(GL10 gl)
	{
		int color = Color.WHITE;
		if (ExchangeActivityPanel.selectedIndex == index)
		{
			panel.titleBackground.draw(gl, getX(), getY(), 20);
			color = Color.YELLOW;
		}
		GlDrawer.getInstance(gl).drawText4(gl, ExchangeActivityPanel.activities[index].name, getX() + 20, getY() + panel.titleBackground.getHeight() / 2, color, Color.BLACK, 1, 6, panel.paint);
	}

	@Override
	public void recycle() {
		
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event)
	{
		int y1;

		y1 = (int) event.getY();

		// The down position is kept so the up event can tell a tap from a scroll.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			touchStartY = y1;
			return false;
		}

		// a tap only counts when the finger barely moved vertically
		if(event.getAction() == MotionEvent.ACTION_UP && Math.abs((y1 - touchStartY)) < 10)
		{
			// Each row i is tested as a rectangle at this widget's position shifted down by i row
			// heights (background plus spacing), with the touch point as a zero-size rectangle.
			for (int i = 0; panel.listItems != null && i < panel.listItems.length; ++i)
			{
				int x1 = (int) event.getX();
				y1 = (int) event.getY();
				int x2 = getX(), y2 = getY();
				y2 += i * (panel.titleBackground.getHeight() + panel.itemSpacing);
				int w2 = panel.titleBackground.getWidth();
				int h2 = panel.titleBackground.getHeight() + panel.itemSpacing;
				if (Tools.rectIntersects(x1, y1, 0, 0, x2, y2, w2, h2))
				{
					// The detail panel and its hit rect are cleared and needsInit is set before
					// showActivity, so the newly selected activity's detail is rebuilt instead of
					// reusing the previous one.
					panel.detailHitRect = null;
					ExchangeActivityPanel.selectedIndex = i;
					panel.detailPanel = null;
					i = ExchangeActivityPanel.selectedIndex;
					panel.needsInit = true;
					panel.showActivity(i);
					return true;
				}
			}

		}

		return false;
	}
}
