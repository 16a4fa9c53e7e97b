package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

import javax.microedition.khronos.opengles.GL10;

// 滚动项
class HeroPageItem extends Widget implements ScrollListener
{
	/**
	 * Each item is one horizontal cell of the hero menu. Cell n sits at scroll offset cellWidth *
	 * n, so item and role indexes line up.
	 */
	final HeroMenu menu;
	private int slot;
	/**
	 * Set only when a swipe starts a scroll, and read in onScroll once that scroll finishes.
	 */
	private int targetIndex;
	
    public HeroPageItem(HeroMenu paramWidget, Context context, int index)
    {
        super(context);
        menu = paramWidget;
        slot = index;
        setSize(paramWidget.cellWidth, paramWidget.cellHeight);
    }

    @Override
    public void close()
    {
    }

    @Override
    public void draw(GL10 paramGL10)
    {
        // Horizontal centre of the cell. The sprite is placed there, 40 px above the cell's bottom
        // edge.
        int i = getX() + menu.cellWidth / 2;
        // Nothing is drawn when the sprite array is missing, shorter than this slot, or has no
        // sprite for it.
        if ((menu.heroSprites != null) && (slot < menu.heroSprites.length) && (menu.heroSprites[slot] != null))
        {
            menu.heroSprites[slot].setAlpha(255);
            menu.heroSprites[slot].setPosition(i, getY() + menu.cellHeight - 40);
            menu.heroSprites[slot].draw(paramGL10);
            // Blink is requested on every even frame counter value. This method never turns it
            // off.
            if (CityScene.frameCounter % 2 == 0)
                menu.heroSprites[slot].setBlink(true);
        }
    }

    /**
     * Runs when the scroll started in onTouchEvent2 completes. It commits targetIndex as the
     * selection and clears switching so another swipe can begin.
     */
    @Override
    public void onScroll(ItemList paramItemList, int position)
    {
    	HeroMenu.selectedIndex = targetIndex;
    	menu.switching = false;
    	menu.currentRole = GameData.getInstance().roles[HeroMenu.selectedIndex];

    	// Index 0 or an already inherited role gets the B button look. In mode 5 each case also
    	// raises its own alert, and both can appear together.
    	if ((HeroMenu.selectedIndex != 0) && (!menu.currentRole.inherited))
    	{
    		menu.mainButton.setNormalBackground(menu.btnNormalA);
    		menu.mainButton.setFocusBackground(menu.btnFocusA);
    	}
    	else
    	{
    		menu.mainButton.setNormalBackground(menu.btnNormalB);
    		menu.mainButton.setFocusBackground(menu.btnFocusB);
    		if ((HeroMenu.selectedIndex == 0) && (menu.mode == 5))
    		{
    			DialogUtil.showMessage("提示", "主角不能传承！", null);
    		}
    		if ((menu.currentRole.inherited) && (menu.mode == 5))
    		{
    			DialogUtil.showAlert("提示", "<0xffff0000>" + menu.currentRole.name + "</>已传承过！", null);
    		}
    	}
    	if (menu.mode == 3)
    	{
    		// Rebuilt on every scroll so the values belong to the newly selected role.
    		menu.attributeValues = new int[] { menu.currentRole.getAttr1(), menu.currentRole.getAttr2(), menu.currentRole.getAttr3() };
    		menu.secondaryButton.setNormalBackground(menu.btnNormalC);
    		menu.secondaryButton.setFocusBackground(menu.btnFocusC);
    		// Train type 1 shows confirm and cancel. Otherwise two training choices are shown, and
    		// the primary one takes the D look once enhanceLevel reaches enhanceLimit.
    		if (menu.currentRole.trainType == 1)
    		{
    			menu.primaryButton.setNormalBackground(menu.btnNormalA);
    			menu.primaryButton.setFocusBackground(menu.btnFocusA);
    			menu.primaryButton.setText("确定");
    			menu.secondaryButton.setNormalBackground(menu.btnNormalA);
    			menu.secondaryButton.setFocusBackground(menu.btnFocusA);
    			menu.secondaryButton.setText("取消");
    		}
    		else
    		{
    			menu.primaryButton.setNormalBackground(menu.btnNormalC);
    			menu.primaryButton.setFocusBackground(menu.btnFocusC);
    			menu.primaryButton.setText("普通培养");
    			menu.secondaryButton.setNormalBackground(menu.btnNormalC);
    			menu.secondaryButton.setFocusBackground(menu.btnFocusC);
    			menu.secondaryButton.setText("强力培养");
    			if (menu.currentRole.enhanceLevel >= menu.enhanceLimit)
    			{
    				menu.primaryButton.setNormalBackground(menu.btnNormalD);
    				menu.primaryButton.setFocusBackground(menu.btnFocusD);
    			}
    			else
    			{
    				menu.primaryButton.setNormalBackground(menu.btnNormalC);
    				menu.primaryButton.setFocusBackground(menu.btnFocusC);
    			}
    		}
    	}
    	if (menu.mode == 2)
    	{
    		menu.needReload = true;
    	}
    	else if (menu.mode == 4)
    	{
    		menu.needRebuild = true;
    	}
    	else if (menu.mode == 5)
    	{
    		// A chosen inherit target is dropped if it is occupied, is the current role itself, or
    		// the current role has already inherited. Without a target, pickPending is set instead
    		// of computing a cost.
    		if ((menu.inheritTarget != null) && ((menu.inheritTarget.occupied) || (menu.currentRole.getId() == menu.inheritTarget.getId()) || (menu.currentRole.inherited)))
    		{
    			menu.inheritTarget = null;
    		}
    		if (menu.inheritTarget != null) {
    			menu.computeInheritCost();
    		} else {
    			menu.pickPending = true;
    		}
    		menu.bottomButton.setNormalBackground(menu.btnNormalA);
    		menu.bottomButton.setFocusBackground(menu.btnFocusA);
    	}
    	// Cleared after every completed scroll, whatever the mode.
    	menu.actionCode = 0;
    }

    /**
     * While a request is in flight every touch is consumed and ignored. Actions 0, 2 and 1 are
     * down, move and up.
     */
    @Override
    public boolean onTouchEvent2(MotionEvent paramMotionEvent)
    {
        boolean flag = true;
        if (!menu.requesting)
        {
            short s1 = (short)(int)paramMotionEvent.getX();
            short s2 = (short)(int)paramMotionEvent.getY();
            if (paramMotionEvent.getAction() == 0)
            {
                menu.touchStartX = s1;
            }
            else if ((paramMotionEvent.getAction() == 2) && (menu.touchStartX >= 0))
            {
                // A move counts as a swipe past 10 px, and only when no switch is already running.
                // Left goes to the next role, capped at roles.length - 1; right goes to the
                // previous one, capped at 0.
                if ((Math.abs(menu.touchStartX - s1) > 10) && (!menu.switching))
                {
                    if (s1 < menu.touchStartX)
                    {
                        if (HeroMenu.selectedIndex < GameData.getInstance().roles.length - 1)
                        {
                            menu.scrolling = true;
                            // -1 stops further move events from starting a second swipe until the
                            // next down.
                            menu.touchStartX = -1;
                            menu.switching = true;
                            targetIndex = (HeroMenu.selectedIndex + 1);
                            DebugLog.print("anim_w =>" + menu.cellWidth);
                            // Scroll target is cellWidth * targetIndex, e.g. 200 * 3 = 600. This
                            // item receives onScroll when it arrives.
                            menu.rolePanel.scrollTo(menu.cellWidth * targetIndex, 13.0F, this);
                            return flag;
                        }
                    }
                    else if (HeroMenu.selectedIndex > 0)
                    {
                        menu.scrolling = true;
                        menu.touchStartX = -1;
                        menu.switching = true;
                        targetIndex = (HeroMenu.selectedIndex - 1);
                        menu.rolePanel.scrollTo(menu.cellWidth * targetIndex, 13.0F, this);
                        return flag;
                    }
                }
            }
            else if (paramMotionEvent.getAction() == 1)
            {
                // An up within 10 px of the down is a tap. It enters mode 1 once, queues command 1
                // and remembers the selected index.
                if ((Math.abs(menu.touchStartX - s1) <= 10) && (menu.mode != 1))
                {
                    menu.mode = 1;
                    menu.pendingCommand = 1;
                    menu.lastSelectedIndex = HeroMenu.selectedIndex;
                }
                return flag;
            }
            // Moves that start no swipe, and any other action, are left unconsumed.
            flag = false;
        }
        return flag;
    }

	@Override
	public void recycle() {
	}
}
