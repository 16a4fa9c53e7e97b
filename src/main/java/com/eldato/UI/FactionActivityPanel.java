/*
 * Draws a guild activity side panel and routes touches to its parts. Each frame it dims the screen
 * area and draws the background, buttons and title, then a team list, a boss list and a line about
 * today's participation. The boss list is built once, on the first draw, from the static Faction
 * tables. The team list is rebuilt from the role's faction team battles whenever
 * mainUI.battleAnimating is set, as FactionMessageListener does after each push, and the flag is
 * then cleared here.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.GameData;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

final class FactionActivityPanel extends Widget {
	final GuildActivityScreen mainUI;
	
	private Button2 closeButton;//关闭按钮
	private HelpButton actionButton;//帮助按钮
	private ItemList teamPanel;
	private ItemList bossPanel;
	
	private Context panelContext;
	
	/**
	 * The panel size is copied from mainUI.sideBgImage, so that image must already be loaded when
	 * the panel is created; the buttons are created here but placed on every draw.
	 */
	public FactionActivityPanel(GuildActivityScreen guildActivityScreen,  Context context, int x, int y) {
		super(context);
		mainUI = guildActivityScreen;
		panelContext = context;
		
		this.setSize(mainUI.sideBgImage.getWidth(), mainUI.sideBgImage.getHeight());
		this.setPosition(x, y);
		
		//初始化close button 控件
		closeButton = CommonUtils.createLabelAt(context, closeButton, "", mainUI.closeImage, mainUI.closePressedImage);
		closeButton.setClickListener(new FactionActivityCloseListener(this));

		//初始化help button控件
		actionButton = CommonUtils.createImage(context, actionButton, mainUI.helpImage2);
		actionButton.setEnabled(true);
		actionButton.setClickListener(new FactionActivityActionListener(this));
	}

	@Override
	public void draw(GL10 gl) {
		mainUI.fontRenderer.drawRect(gl, GuildActivityScreen.instance.getX(), GuildActivityScreen.instance.getY(), GuildActivityScreen.instance.getWidth2(), GuildActivityScreen.instance.getHeight2(), 0x4f000000, true);
		// Built lazily and only once, so a role that levels up while this panel exists does not
		// see newly unlocked bosses until a new panel is created.
		if (bossPanel == null)
		{
			bossPanel = new ItemList(panelContext);
			bossPanel.setPosition(GuildActivityScreen.instance.getX()+444, GuildActivityScreen.instance.getY()+72);
			for(int i = 0; Faction.teamIds != null && Faction.teamRanges != null && i < Faction.teamIds.length; i++)
			{ 
				// A boss is listed only when it has a range entry and its required level is at or
				// below the current role's level; for example, teamLevels[i] = 30 with a level 25
				// role is skipped.
				if (Faction.teamRanges[i]!=null && Faction.teamLevels[i] <= GameData.getInstance().roles[GameData.roleIndex].getLevel())
				{
					// Boss textures are loaded under the key getPanelWidth()+19, the same value
					// close() passes to releaseTextures, so they are freed when the panel closes.
					Texture2D tex = ResourcePool.getTexture("/taskhead/"+Faction.teamTextsX[i], GuildActivityScreen.getPanelWidth()+19);
					DebugLog.logCall("帮派组队战","boss图片["+i+"] = "+tex);
					BossTeamCreatePanel bp = new BossTeamCreatePanel(mainUI, this.getContext(),Faction.teamNames[i], tex, mainUI.bpzdzBgImage, Faction.teamValues[i], Faction.teamLevels[i], Faction.teamRanges[i]);
					bossPanel.addChild(bp);
					
					
					// The list takes the widest entry plus 10 as its width and three entries plus
					// 8 as its height; an entry of 200 by 60 gives 210 by 188.
					if(bossPanel.getWidth2()<bp.getWidth2())
						bossPanel.setSize(bp.getWidth2()+10,  bp.getHeight2()*3+(8));
				}
			}
			bossPanel.setSpacing(3);
			bossPanel.setOrientation(0);
			bossPanel.setScrollPolicy(0);
		}

		if(mainUI.sideBgImage!=null)
			mainUI.sideBgImage.draw(gl, this.getX(), this.getY(), 20);
		//设置close button组件
		if(closeButton != null)
		{
			closeButton.setPosition(this.getX()+this.getWidth2()-mainUI.closePressedImage.getWidth(), this.getY());
			closeButton.draw(gl);
		}
		
		this.mainUI.fontRenderer.drawText4(gl, "降妖除魔",this.getX()+ this.getWidth2()/2, this.getY() +10, 0xfff7d13e, 0xff000000,17,mainUI.textPaint);
		
		//设置help button组件
		if(actionButton != null)
		{
			actionButton.setPosition(this.getX()+this.getWidth2()-100, this.getY()-2);
			actionButton.draw(gl);
			if (mainUI.helpImage1!=null) {
				mainUI.helpImage1.draw(gl, actionButton.getX()+actionButton.getWidth2()/2, actionButton.getY()+actionButton.getHeight2()/2, 3 );
			}

		}
		// 队伍数据有变化时重建队伍列表
		if(mainUI.battleAnimating)
		{
			// The team list is rebuilt only while battleAnimating is raised. The flag is cleared
			// below even when the role has no faction, and in that case the old list is kept.
			if(GameData.getInstance().roles[GameData.roleIndex].faction != null)
			{
				if(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles != null)
				{
					ItemList list = new ItemList(this.getContext());
					for (int i = 0; GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles!=null && i < GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length; i++)
					{
						if(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i]!= null)
						{
							JoinTeamPanel jtp = new JoinTeamPanel(mainUI, this.getContext(), GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i], mainUI.bottomBgImage,mainUI.textPaint,GuildActivityScreen.getPanelWidth());
							list.addChild(jtp);
							if(list.getWidth2()<jtp.getWidth2())
								list.setSize(jtp.getWidth2()+10, jtp.getHeight2()*3+(6));
						}
					}
					list.setSpacing(3);
					list.setPosition(this.getX()+10, this.getY()+44);
					list.setOrientation(0);
					list.setScrollPolicy(0);	
					teamPanel = list;
				}
				else
				{
					// With no team battles the list is cleared, so the placeholder text below is
					// drawn.
					teamPanel = null;
				}
			}
			mainUI.battleAnimating = false;
		}
		
		if (teamPanel != null)
		{
			teamPanel.draw(gl);
		}
		else
		{
			this.mainUI.fontRenderer.drawText5(gl, "目前无队伍可加入，可点击创建队伍开始组队战斗", GuildActivityScreen.instance.getX()+226, this.getY() +this.getHeight2()/2, 3, this.mainUI.textPaint);
		}
		if (bossPanel!=null)
		{
			bossPanel.draw(gl);
		} 
		
		String reward = "";
		// factionWelfare decides which of the two daily status lines appears at the panel's bottom
		// left.
		if(!GameData.getInstance().roles[GameData.roleIndex].factionWelfare)
		{
			reward = "今日尚未参加降妖除魔";
		}
		else
		{
			reward = "今日已参加过降妖除魔";
		}
		mainUI.fontRenderer.drawText4(gl, reward, this.getX()+20, this.getY()+this.getHeight2()-20, 0xffff0000, 0xff000000,36,mainUI.textPaint);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent me) {
		
		// Each touch goes to the first part that consumes it, in this order: help button, close
		// button, team list, boss list. The lists only see touches whose point lies inside their
		// bounds, tested as a zero-size rectangle at the touch point.
		boolean isEnabled = false;
		
		if (actionButton != null && actionButton.onTouchEvent2(me))
		{
			isEnabled = true;
		}
		else
		if (closeButton != null && closeButton.isShown() && closeButton.onTouchEvent2(me))
		{
			isEnabled = true;
		}
		else if (teamPanel != null && Tools.rectIntersects((int)me.getX(), (int)me.getY(), 0, 0, teamPanel.getX(), teamPanel.getY(), teamPanel.getWidth2(), teamPanel.getHeight2())
				&& teamPanel.onTouchEvent2(me))
		{
			isEnabled = true;
		}
		else
		if (bossPanel != null)
		{
			if (Tools.rectIntersects((int)me.getX(), (int)me.getY(), 0, 0, bossPanel.getX(), bossPanel.getY(), bossPanel.getWidth2(), bossPanel.getHeight2())
					&& bossPanel.onTouchEvent2(me))
			{
				isEnabled = true;
			}
		} else {
			// Reached only while bossPanel is still null, before the first draw, and the touch is
			// then reported as handled.
			isEnabled = true;
		}

		return isEnabled;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
			// A parent state of 12 is reset to -10 on close, and the boss textures loaded in
			// draw() are released by their shared key.
			if(mainUI.lastState == 12)
			{
				mainUI.lastState = -10;
			}
			App.getInstance().getGameView().releaseTextures(GuildActivityScreen.getPanelWidth()+19);
			if(mainUI.teamPanel!=null) mainUI.teamPanel=null;
	}
}
