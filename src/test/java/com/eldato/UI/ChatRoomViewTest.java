package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

import host.GameHost;
import server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Social jobs G93 chat and G98 flower escort, from the city. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomViewTest
{
	private static StandInServer.Request last(GameHost host, int cmd)
	{
		StandInServer.Request found = null;
		for (StandInServer.Request r : host.server.requests())
		{
			if (r.cmd == cmd)
			{
				found = r;
			}
		}
		return found;
	}

	@Test
	public void chatAndEscortFromTheCity() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());

		// G93 chat: the chat icon of the city's bottom bar opens the chat room; the typed line goes out
		// as 2101 on the world channel and is echoed in the room
		host.frames(30);
		Widget chatIcon = (Widget) GameHost.field(FunctionMenu.getInstance().findFunction(31), "iconWidget");
		assertTrue(host.until(() -> chatIcon.getY() > 0, 600));
		host.tap(chatIcon);
		assertTrue(host.until(() -> CityScene.getInstance().state == 31, 600));
		ChatRoomView room = ChatRoomView.peekInstance();
		host.frames(5);
		host.tap((Widget) GameHost.field(room, "inputBox"));
		host.type("大家好");
		host.tap((Widget) GameHost.field(room, "sendButton"));
		assertTrue(host.until(() -> host.sent(2101), 600));
		assertEquals("{\"act\":2101,\"channel\":1,\"content\":\"大家好\"}", last(host, 2101).fields.get("chat"));
		assertTrue(room.hasMessages());
		// a voice download that succeeds without data still hides the loading view and frees the next voice download
		room.isDownloadingVoice = true;
		App.getInstance().getLoadView().showConnecting();
		room.statusHandler.onResult(2, 0, "v1", null);
		assertTrue(!room.isDownloadingVoice && host.until(() -> App.getInstance().getLoadView().getVisibility() != android.view.View.VISIBLE, 100));
		// the friend list on the right shows 2201's friends, online first, from the start: a tap on the second row picks
		// 小石, whose 查看信息 asks his card (325 with his id) and shows his name; 返回 closes it
		FriendListPanel friends = room.searchPanel;
		assertTrue(host.until(() -> friends.visible != null && friends.visible.length == 2, 600));
		host.tap(friends.rows.getX() + 10, friends.rows.getY() + friends.rows.rowHeight() * 3 / 2);
		assertEquals("小石", friends.getSelected().getName());
		host.tap((Widget) GameHost.field(room, "infoButton"));
		assertTrue(host.until(() -> host.sent(325) && PlayerPhotoPanel.getInstance() != null
				&& !PlayerPhotoPanel.getInstance().loading, 300));
		assertEquals("20006", last(host, 325).fields.get("playerId"));
		assertEquals("小石", PlayerPhotoPanel.getInstance().players[0].name);
		host.tap((Widget) GameHost.field(room, "photoReturnButton"));
		host.tap((Widget) GameHost.field(room, "backButton"));
		assertTrue(host.until(() -> CityScene.getInstance().state == 0, 600));


		// G98 flower escort (state 25, loaded first): 护送 turns to the start page; the start button
		// asks (no helper: the red warning), OK sends 1704
		HelpMenuViewTest.enterFromHub(host, 63, 25);
		assertTrue(host.until(() -> CityScene.getInstance().state == 25 && GuardFlowerView.getInstance() != null
				&& App.getInstance().getLoadView().getVisibility() != android.view.View.VISIBLE, 600));
		GuardFlowerView escort = GuardFlowerView.getInstance();
		host.frames(5);
		host.tap(escort.protectButton);
		assertEquals(2, escort.viewState);
		assertTrue(host.until(() -> escort.helpDialogButton.getX() > 0, 600));
		// 刷新 asks, then 1703 answers the second beauty of the table, named in the message
		host.tap(escort.refreshButton);
		host.tapDialog("okButton");
		assertTrue(host.until(() -> "提示: 选中美女：“西施”".equals(host.dialogText()), 600));
		assertTrue(host.until(() -> host.dialog() == null, 500));
		host.tap(escort.helpDialogButton);
		assertEquals("开始护送: <0xFFFF0000>您此次护花没有好友协助护送</>|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(1704), 600));
		host.stop();
	}
}
