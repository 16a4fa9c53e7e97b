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
    public boolean handle(Widget paramWidget)
    {
        // Drops both pending dialogs and raises pendingClear for whatever reads it next.
        game.pendingDialogA = null;
        game.pendingDialogB = null;
        game.pendingClear = true;
        return true;
    }
}
