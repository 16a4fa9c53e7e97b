/*
 * Copies the auto checkbox's checked state into the panel's autoFight flag on every click, and
 * always consumes the click.
 */
package com.eldato.UI;

class AutoStateClickListener implements ClickListener
{
	final WorldBossUI settings;
	
	
	@Override
	public boolean handle(Widget widget)
	{
		if (settings.autoBox.isChecked())
		{
			settings.autoFight = true;
		}
		else
		{
			settings.autoFight = false;
		}
		return true;
	}

	AutoStateClickListener(WorldBossUI ui)
	{
		settings = ui;
	}
}
