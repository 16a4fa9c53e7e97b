/*
 * Shows a help dialog whose title and text come from GameData help entry 12, 13 or 14 for the
 * context's main, detail or award stage. For any other stage both strings stay empty and the
 * dialog is still shown with them.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

// 点击处理器
class ShowTipListener implements ClickListener
{
    final GameContext game;

    ShowTipListener(GameContext context)
    {
        this.game = context;
    }

    @Override
    public boolean handle(Widget widget)
    {
    	String content="";
    	String title="";
        if (game.stage == game.STAGE_MAIN)
        {
            title = GameData.getInstance().getHelpTitle(12);
            content = GameData.getInstance().getHelpText(12);
        }
        else if (game.stage == game.STAGE_DETAIL)
        {
            title = GameData.getInstance().getHelpTitle(13);
            content = GameData.getInstance().getHelpText(13);
        }
        else if (game.stage == game.STAGE_AWARD)
        {
            title = GameData.getInstance().getHelpTitle(14);
            content = GameData.getInstance().getHelpText(14);
        }
        App.getInstance().getGameView().showHelp(title, content);
        return true;
    }
}
