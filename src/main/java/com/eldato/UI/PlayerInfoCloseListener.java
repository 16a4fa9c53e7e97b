/*
 * Closes the detail panel opened by the JjcPlayerRowView it belongs to, reaching MapEvent through
 * owner.owner; unlike CloseJjcPlayerInfo it checks neither uiState nor state and leaves
 * selectedBoxIndex and uiState unchanged.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class PlayerInfoCloseListener implements ClickListener
{
	final JjcPlayerRowView owner;
	PlayerInfoCloseListener(JjcPlayerRowView owner){this.owner=owner;}
	@Override
	public boolean handle(Widget widget) {
		DebugLog.logVerbose("获取竞技场信息", "jjc_child_state = "+owner.owner.uiState+
				"playerInfoUI = "+String.valueOf(owner.owner.detailDialog));
		if (owner.owner.detailDialog != null) {
			owner.owner.extraButton.setVisible(false);
			owner.owner.detailDialog.close();
			owner.owner.detailDialog = null;
			owner.owner.busy = false;
			if(owner.owner.addFriendButton!=null){owner.owner.addFriendButton.setVisible(false);}
		}
		return true;
	}
}
