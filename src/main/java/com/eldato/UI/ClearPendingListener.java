/*
 * Clears the context's pending player card and bubble and flags the card as shown, then reports
 * the click handled.
 */
package com.eldato.UI;

// 点击处理器
class ClearPendingListener implements ClickListener
{
	final GameContext game;

    ClearPendingListener(GameContext context)
    {
        this.game = context;
    }

    @Override
    public boolean handle(Widget widget)
    {
        game.playerCard = null;
        game.bubble = null;
        game.playerCardShown = true;
        return true;
    }
}
