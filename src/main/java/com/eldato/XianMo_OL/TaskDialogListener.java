package com.eldato.XianMo_OL;

import com.eldato.UI.ActionListener;
import com.eldato.UI.GLView;

class TaskDialogListener implements ActionListener
{
	final TeachGuide panel;

	TaskDialogListener(TeachGuide teachGuide)
	{
		this.panel = teachGuide;
	}

	@Override
	public boolean handle(GLView sender)
	{
		if (this.panel.checkConditions()) {
			this.panel.nextStep();
		}
		return true;
	}
}
