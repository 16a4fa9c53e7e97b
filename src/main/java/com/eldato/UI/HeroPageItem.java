/*
 * One page of a HeroMenu's horizontally scrolling role panel. It draws its slot's role animation
 * and turns swipes into a scroll to the neighbouring role. A swipe of more than 10 pixels sets
 * targetIndex, locks input and calls scrollTo with this item as the listener. When the scroll
 * ends, onScroll makes the target the selected role, unlocks input and restyles buttons or raises
 * refresh flags for the menu's mode. All state it changes lives on the shared HeroMenu and its
 * static selectedIndex.
 */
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
	final HeroMenu menu;
	/**
	 * Index into menu.roleAnims of the animation this page draws.
	 */
	private int slot;
	/**
	 * Role index the pending scroll heads to; it is set before scrollTo and read back in onScroll.
	 */
	private int targetIndex;
	
    public HeroPageItem(HeroMenu heroMenu, Context context, int index)
    {
        super(context);
        menu = heroMenu;
        slot = index;
        setSize(heroMenu.rolePanelW, heroMenu.rolePanelH);
    }

    @Override
    public void close()
    {
    }

    @Override
    public void draw(GL10 gl)
    {
        // Horizontal centre of the page; the animation is anchored there, 40 pixels above the
        // page's bottom edge.
        int i = getX() + menu.rolePanelW / 2;
        // A page whose slot has no loaded animation draws nothing.
        if ((menu.roleAnims != null) && (slot < menu.roleAnims.length) && (menu.roleAnims[slot] != null))
        {
            menu.roleAnims[slot].setAlpha(255);
            menu.roleAnims[slot].setPosition(i, getY() + menu.rolePanelH - 40);
            menu.roleAnims[slot].draw(gl);
            // The animation advances on every even frame counter value.
            if (CityScene.frameCounter % 2 == 0)
                menu.roleAnims[slot].advance(true);
        }
    }

    @Override
    public void onScroll(ItemList list, int position)
    {
    	// Commits the swipe: the role chosen in onTouchEvent2 becomes selected, and unlocking
    	// input lets the next swipe start.
    	HeroMenu.selectedIndex = targetIndex;
    	menu.inputLocked = false;
    	menu.currentRole = GameData.getInstance().roles[HeroMenu.selectedIndex];

    	// Inheritance is offered only for a role other than index 0 that has not inherited yet.
    	// Otherwise the button is greyed, and in mode 5 a message explains why.
    	if ((HeroMenu.selectedIndex != 0) && (!menu.currentRole.inherited))
    	{
    		menu.inheritButton.setNormalBackground(menu.buttonImage);
    		menu.inheritButton.setFocusBackground(menu.buttonPressImage);
    	}
    	else
    	{
    		menu.inheritButton.setNormalBackground(menu.buttonGrayImage);
    		menu.inheritButton.setFocusBackground(menu.buttonGrayPressImage);
    		if ((HeroMenu.selectedIndex == 0) && (menu.mode == 5))
    		{
    			DialogUtil.showMessage("提示", "主角不能传承！", null);
    		}
    		if ((menu.currentRole.inherited) && (menu.mode == 5))
    		{
    			DialogUtil.showMessage("提示", "<0xffff0000>" + menu.currentRole.name + "</>已传承过！", null);
    		}
    	}
    	if (menu.mode == 3)
    	{
    		// Mode 3 rolls new strength, skill and magic gains for the role. Train state 1 turns
    		// the two buttons into confirm and cancel; otherwise they read normal and strong
    		// training, with normal greyed once trainCount reaches maxTrainCount.
    		menu.trainGains = new int[] { menu.currentRole.getRandomStrength(), menu.currentRole.getRandomSkill(), menu.currentRole.getRandomMagic() };
    		menu.strongTrainButton.setNormalBackground(menu.button2Image);
    		menu.strongTrainButton.setFocusBackground(menu.button2PressImage);
    		if (menu.currentRole.trainState == 1)
    		{
    			menu.normalTrainButton.setNormalBackground(menu.buttonImage);
    			menu.normalTrainButton.setFocusBackground(menu.buttonPressImage);
    			menu.normalTrainButton.setText("确定");
    			menu.strongTrainButton.setNormalBackground(menu.buttonImage);
    			menu.strongTrainButton.setFocusBackground(menu.buttonPressImage);
    			menu.strongTrainButton.setText("取消");
    		}
    		else
    		{
    			menu.normalTrainButton.setNormalBackground(menu.button2Image);
    			menu.normalTrainButton.setFocusBackground(menu.button2PressImage);
    			menu.normalTrainButton.setText("普通培养");
    			menu.strongTrainButton.setNormalBackground(menu.button2Image);
    			menu.strongTrainButton.setFocusBackground(menu.button2PressImage);
    			menu.strongTrainButton.setText("强力培养");
    			if (menu.currentRole.trainCount >= menu.maxTrainCount)
    			{
    				menu.normalTrainButton.setNormalBackground(menu.button2GrayImage);
    				menu.normalTrainButton.setFocusBackground(menu.button2GrayPressImage);
    			}
    			else
    			{
    				menu.normalTrainButton.setNormalBackground(menu.button2Image);
    				menu.normalTrainButton.setFocusBackground(menu.button2PressImage);
    			}
    		}
    	}
    	// Modes 2 and 4 only raise flags for the menu to act on later: equipment reload, or a
    	// point panel refresh.
    	if (menu.mode == 2)
    	{
    		menu.reloadEquips = true;
    	}
    	else if (menu.mode == 4)
    	{
    		menu.refreshPointPanel = true;
    	}
    	else if (menu.mode == 5)
    	{
    		// In mode 5 a chosen candidate is dropped if it already received an inheritance, is
    		// the newly selected role itself, or the selected role has already inherited. With a
    		// candidate left, the cost is recomputed; otherwise the heads are marked dirty.
    		if ((menu.inheritCandidate != null) && ((menu.inheritCandidate.receivedInherit) || (menu.currentRole.getId() == menu.inheritCandidate.getId()) || (menu.currentRole.inherited)))
    		{
    			menu.inheritCandidate = null;
    		}
    		if (menu.inheritCandidate != null) {
    			menu.computeInheritCost();
    		} else {
    			menu.headsDirty = true;
    		}
    		menu.confirmButton.setNormalBackground(menu.buttonImage);
    		menu.confirmButton.setFocusBackground(menu.buttonPressImage);
    	}
    	menu.attrFrameCount = 0;
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event)
    {
        // While the menu is requesting, every event is reported as consumed without being acted
        // on.
        boolean flag = true;
        if (!menu.requesting)
        {
            // Coordinates are truncated to short; touchStartX of -1 marks that this gesture has
            // already produced a swipe.
            short s1 = (short)(int)event.getX();
            short s2 = (short)(int)event.getY();
            // In MotionEvent, action 0 is ACTION_DOWN, 2 is ACTION_MOVE and 1 is ACTION_UP. A down
            // event only records the start and then returns false below.
            if (event.getAction() == 0)
            {
                menu.touchStartX = s1;
            }
            else if ((event.getAction() == 2) && (menu.touchStartX >= 0))
            {
                // A move more than 10 pixels from the start begins a switch unless a scroll still
                // locks input; e.g. down at 200 and move to 185 gives 15, a left swipe.
                if ((Math.abs(menu.touchStartX - s1) > 10) && (!menu.inputLocked))
                {
                    // A left move advances to the next role, up to the last index, and a right
                    // move goes back, down to 0. At either end the move falls through and returns
                    // false.
                    if (s1 < menu.touchStartX)
                    {
                        if (HeroMenu.selectedIndex < GameData.getInstance().roles.length - 1)
                        {
                            menu.switchingRole = true;
                            menu.touchStartX = -1;
                            menu.inputLocked = true;
                            targetIndex = (HeroMenu.selectedIndex + 1);
                            DebugLog.print("anim_w =>" + menu.rolePanelW);
                            // Target offset is the page width times the target index, so page n
                            // sits n widths along the panel.
                            menu.rolePanel.scrollTo(menu.rolePanelW * targetIndex, 13.0F, this);
                            return flag;
                        }
                    }
                    else if (HeroMenu.selectedIndex > 0)
                    {
                        menu.switchingRole = true;
                        menu.touchStartX = -1;
                        menu.inputLocked = true;
                        targetIndex = (HeroMenu.selectedIndex - 1);
                        menu.rolePanel.scrollTo(menu.rolePanelW * targetIndex, 13.0F, this);
                        return flag;
                    }
                }
            }
            else if (event.getAction() == 1)
            {
                // A release within 10 pixels of the start is a tap that switches the menu to mode
                // 1 for the selected role. After a swipe touchStartX is -1, so a release at x of
                // 10 or more is not a tap.
                if ((Math.abs(menu.touchStartX - s1) <= 10) && (menu.mode != 1))
                {
                    menu.mode = 1;
                    menu.refreshMode = 1;
                    menu.refreshIndex = HeroMenu.selectedIndex;
                }
                return flag;
            }
            // Moves that start no swipe, and down events, return false so they are not taken as
            // consumed.
            flag = false;
        }
        return flag;
    }

	@Override
	public void recycle() {
	}
}
