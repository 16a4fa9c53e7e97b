/*
 * Close-button click: when a dialog instance exists, it reports TeachGuide step (1, 37) and closes
 * it, and it always consumes the click.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.TeachGuide;

class CloseListener8 implements ClickListener {
	final NpcDialog dialog;
	CloseListener8(NpcDialog dialog) {this.dialog = dialog;}

	@Override
	public boolean handle(Widget source) {
		if (NpcDialog.instance != null) {
			TeachGuide.checkStep(1, 37);
			NpcDialog.instance.close();
		}
		return true;
	}
}
