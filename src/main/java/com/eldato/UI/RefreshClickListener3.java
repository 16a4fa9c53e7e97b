package com.eldato.UI;

class RefreshClickListener3 implements ClickListener
{
	final WorldBossUI settings;
	
	
	@Override
	public boolean handle(Widget widget)
	{
		// Skip: ends the running battle and hands its result (actionType) to the battle callback.
		if (settings.battle != null)
		{
			settings.battle.forceEnd();
			settings.resultCallback.onResult(settings.actionType, "");
		}
		return true;
	}

	RefreshClickListener3(WorldBossUI ui)
	{
		settings = ui;
	}
}
