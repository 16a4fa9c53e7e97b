/*
 * Handles the back button: the main stage closes through GameContext.instance, while detail and
 * award return to main with firstEnter set.
 */
package com.eldato.UI;

// 点击处理器
class BackButtonListener implements ClickListener
{
	final GameContext game;

    BackButtonListener(GameContext context)
    {
        this.game = context;
    }
    
	@Override
	public boolean handle(Widget widget) {
		game.backButton.setPressed(false);
		if (game.stage == game.STAGE_MAIN)
		{
			GameContext.instance.close();
		}
		else if (game.stage == game.STAGE_DETAIL)
		{
			// Detail also drops its selected stakes before going back.
			game.currentStakes = null;
			game.stage = game.STAGE_MAIN;
			game.firstEnter = true;
		}
		else if (game.stage == game.STAGE_AWARD)
		{
			game.stage = game.STAGE_MAIN;
			game.firstEnter = true;
		}
		return true;
	}
}
