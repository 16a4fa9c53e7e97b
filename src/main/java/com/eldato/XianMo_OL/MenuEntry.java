/*
 * Holds one entry owned by a NoticeCenter: its JSON data, texts, state flags, and an optional menu
 * button whose clicks reach listener through MenuClickListener.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.Button2;
import com.eldato.util.Sized;
import com.eldato.graphics.ResourcePool;

import org.json.JSONObject;

/**条目*/
public class MenuEntry implements Sized {
	public MenuEntry(NoticeCenter owner) {
		this.owner = owner;
	}

	public MenuEntry(NoticeCenter owner, String text) {
		this.owner = owner; 

		menuButton = CommonUtils.createLabel(App.getInstance().getAppContext(),
				menuButton,
				text,
				 ResourcePool.getTexture("/btn/menu_btn01.png",2),
				ResourcePool.getTexture("/btn/menu_btn01press.png",2));

		menuButton.setClickListener(new MenuClickListener(this));

	}

	final NoticeCenter owner;

	public JSONObject data;
	public String label;
	public String tip;
	public String text;
	public ResultCallback listener;
	public boolean running;
	public boolean finished;
	public Button2 menuButton;
	public long startTime;
	public int count = 0;
	public int level;
	public int rank;
	public String iconPath;

	/**获取以秒为单位的总用时*/
	@Override
	public int size() {
		// Server time is in milliseconds. For example, startTime 10000 and server time 75500 give
		// 65, with integer division truncating toward zero.
		return (int) ((GameData.getServerTime() - startTime) / 1000);
	}
}
