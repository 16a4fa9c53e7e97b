package com.eldato.UI;

class RefreshClickListener3 implements ClickListener
{
	final WorldBossUI settings;
	
	
	@Override
	public boolean handle(Widget widget)
	{
		// Cancels the pending request and replays the handler with actionType and an empty body.
		if (settings.pendingRequest != null)
		{
			settings.pendingRequest.cancel();
			settings.requestSender.onResult(settings.actionType, "");
		}
		return true;
	}

	RefreshClickListener3(WorldBossUI ui)
	{
		settings = ui;
	}
}
