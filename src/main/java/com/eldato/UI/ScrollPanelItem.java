/*
 * A row of HeroMenu's inherit list that wraps a HelpButton showing one inherit role's head image.
 * The button slides down into place 25 pixels per frame, and a click selects the role through
 * ItemSelectListener.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

// 滚动项
class ScrollPanelItem extends Widget
{
	final HeroMenu menu;
	private int targetY = 0;
	private int currentY = 0;
	private int scrollStep = 25;
	private int index;
	public HelpButton button;
	
	public ScrollPanelItem(HeroMenu heroMenu, Context context, int position)
	{
		super(context);
		menu = heroMenu;
		index = position;
		// A row without a role gets no button, so it draws nothing and ignores touches.
		if (heroMenu.inheritRoles != null && heroMenu.inheritRoles[position] != null)
		{
			if (position < heroMenu.inheritRoles.length - 1)
			{
				setSize(heroMenu.inheritListRect[2], heroMenu.headHeight + heroMenu.itemSpacing);
				// Rows sit headHeight plus itemSpacing apart; the last row is only itemSpacing
				// tall and shifted up by headHeight. Rows from index 5 on start at their final
				// place and do not slide.
				targetY = ((heroMenu.headHeight + heroMenu.itemSpacing) * position);
				if (position >= 5)
					currentY = targetY;
			}
			else
			{
				setSize(heroMenu.inheritListRect[2], heroMenu.itemSpacing);
				targetY=(heroMenu.headHeight + heroMenu.itemSpacing) * index - heroMenu.headHeight;
				if (position >= 5)
					currentY = targetY;
			} 
			button = new HelpButton(getContext());
			button.setClickListener(new ItemSelectListener(this, index));
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		if(button != null)
		{
			button.setImage(menu.inheritRoles[index].loadHeadImage(HeroMenu.resourceId()));
			// Slides currentY towards targetY and clamps there; e.g. row 2 with 60-pixel spacing
			// starts 120 pixels up and lands after five frames (25, 50, 75, 100, clamped 120).
			currentY += scrollStep;
			if (currentY > targetY) {
				currentY = targetY;
			}
			button.setPosition(getX(), getY() - targetY + currentY);
			button.draw(gl);
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		return this.button != null && this.button.onTouchEvent2(event);
	}

	@Override
	public void recycle() {
		
	}

	@Override
	public void close() {
	
	}
}
