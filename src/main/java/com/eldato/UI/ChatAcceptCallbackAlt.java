/*
 * Result callback like ChatAcceptCallback, used when a notice's entry matches spacingB instead of
 * spacingA. It installs the same BattleScreen3 overlay on FriendNoticeMenu, but it marks the chat
 * view's swapView, not the new overlay, for initialisation in state 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

// Referenced classes of package com.eldato.UI:
//            ChatMessageHandler2, ChatScreen, FriendNoticeMenu, ClanScreen

class ChatAcceptCallbackAlt implements ResultCallback {
	final ChatMessageHandler2 owner;
	private final int targetId;

	ChatAcceptCallbackAlt(ChatMessageHandler2 chatmessagehandler2, int i) {
		owner = chatmessagehandler2;
		targetId = i;
	}

	@Override
	public void onResult(int result, String data) {
		if(FriendNoticeMenu.getInstance() != null) {
			owner.owner.extraR = targetId;
			FriendNoticeMenu.getInstance().overlay = new BattleScreen3(owner.owner, true, false);
			FriendNoticeMenu.getInstance().overlayShown = true;
			owner.owner.extraFlag = true;
			// swapView is dereferenced without a null check, so the chat view must already hold
			// one when the notice is accepted.
			owner.owner.swapView.needInit = true;
			owner.owner.swapView.state = 1;
		}
	}
}
