/*
 * Click handler that moves the TeachGuide panel to its next step only when checkConditions passes,
 * and always returns true.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

class TaskDialogListener implements ClickListener
{
	final TeachGuide panel;

	TaskDialogListener(TeachGuide teachGuide)
	{
		this.panel = teachGuide;
	}

	@Override
	public boolean handle(Widget sender)
	{
		if (this.panel.checkConditions()) {
			this.panel.nextStep();
		}
		return true;
	}
}
