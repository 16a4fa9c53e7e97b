/*
 * Result callback attached to a notice built by ChatMessageHandler2. When it fires, it stores the
 * id it was created with on the chat view. It then installs a fresh BattleScreen3 as
 * FriendNoticeMenu's overlay, shows it, and marks that overlay for initialisation in state 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

// Referenced classes of package com.eldato.UI:
//            ChatMessageHandler2, ChatScreen, FriendNoticeMenu, ClanScreen

class ChatAcceptCallback implements ResultCallback {
	final ChatMessageHandler2 owner;
	private final int targetId;

	ChatAcceptCallback(ChatMessageHandler2 chatmessagehandler2, int i) {
		owner = chatmessagehandler2;
		targetId = i;
	}

	@Override
	public void onResult(int result, String data) {
		// With no FriendNoticeMenu instance the callback does nothing; result and data are never
		// read.
		if(FriendNoticeMenu.getInstance() != null) {
			owner.owner.extraR = targetId;
			FriendNoticeMenu.getInstance().overlay = new BattleScreen3(owner.owner, true, false);
			FriendNoticeMenu.getInstance().overlayShown = true;
			owner.owner.extraFlag = true;
			FriendNoticeMenu.getInstance().overlay.needInit = true;
			FriendNoticeMenu.getInstance().overlay.state = 1;
		}
	}
}
