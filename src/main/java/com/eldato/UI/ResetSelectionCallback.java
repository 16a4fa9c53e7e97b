/*
 * Clears the selected log to -1 whatever result the dialog returns; ReloadCurrentCallback needs a
 * valid index set again before it runs.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ResetSelectionCallback implements ResultCallback
{
	final MapEvent owner;
	ResetSelectionCallback(MapEvent owner){this.owner=owner;}
	@Override
	public void onResult(int code, String message) {
		owner.selectedIndex = -1;
	}
}
