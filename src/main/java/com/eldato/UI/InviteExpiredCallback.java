/*
 * A result callback for an expired invite. It removes the stored invite message from the notice
 * center and refreshes the friend request list when scene 51 is open. It then cancels the invite
 * timer and clears both static invite fields.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

final class InviteExpiredCallback implements ResultCallback {
	@Override
	public void onResult(int id, String msg) {
		NoticeCenter.getInstance().removeMessage(GameContext2.inviteMessage, 2);
		if (FunctionMenu.sceneId == 51) {
			FriendNoticeMenu.refreshRequests();
		}
		// The message is logged here, before it is set to null below; its toString needs it to
		// still be non-null.
		DebugLog.logVerbose(GameContext2.logTag, "邀请请求无效了！" + GameContext2.inviteMessage.toString());
		// The timer is cancelled while the field still holds it, and only then is the field
		// cleared.
		TimerManager.getInstance().cancelTimer(GameContext2.inviteTimer);
		GameContext2.inviteTimer = null;
		GameContext2.inviteMessage = null;
	}
}
