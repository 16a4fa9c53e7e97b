/*
 * On click, opens the game view's help with GameData's help title and text for index 16.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ShopOpenListener3 implements ClickListener{

	final GuardFlowerView owner;
	
	ShopOpenListener3( final GuardFlowerView owner){
		this.owner=owner;
	}
	@Override
	public boolean handle(Widget widget) {
		App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(16), GameData.getInstance().getHelpText(16));
		return true;
	}
}
