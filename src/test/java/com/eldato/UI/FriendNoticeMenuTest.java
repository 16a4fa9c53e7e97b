package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static host.RoleReplies.last;
import static host.RoleReplies.loaded;
import static host.RoleReplies.why;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;

import host.GameHost;
import host.RoleReplies;
import server.StandInServer;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * G94 friends and notices: pushes (104 system notice, 404 blessing, 401 friend request, 152 escort help, 901 tower
 * invite) light the message icon (fn 51); its request tab answers them: 回赠 (2204), 加好友 (2202), 接受 (1711) and
 * the tower invite's 接受 (2859); a refused 2202 shows the server's text; the notice tab deletes the read notice. E76 the tower team at 20:00: the 众生塔 icon (fn 74) asks the tower (2851) and the
 * lists (2852); a friend is invited by name and, after her refusal (push 902), from the picker that 从好友列表中选择
 * opens (2854 for each of its two online friends); a team is created (2853); pushes 902 (the friend joins) and 912
 * (the tower's end: the floor's reward is shown and paid).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendNoticeMenuTest
{
	@Test
	public void noticesAndRequests() throws Exception
	{
		GameHost host = new GameHost();
		// 20:00 (GMT+8): the tower (data/zst.txt) is open from 12:00 to 23:30
		long day = 24L * 3600 * 1000;
		long eight = 8L * 3600 * 1000;
		long evening = (System.currentTimeMillis() + eight) / day * day - eight + 20L * 3600 * 1000;
		host.server.setAnswer(359, 1, String.valueOf(evening));
		host.server.setAnswer(206, 1, RoleReplies.role("\"servertime\":${NOW}", "\"servertime\":" + evening));
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> loaded() && GameData.getInstance().partnerList != null, 100));

		host.server.push(104, "[\"系统\",\"今晚维护\"]");
		assertTrue(host.until(() -> texts().contains("系统:今晚维护"), 300));
		host.server.push(404, "20006");
		assertTrue(texts() + " requests " + requests(), host.until(() -> requests() == 1, 300));
		host.server.push(401, "20004,青岚,1");
		assertTrue(texts() + " requests " + requests(), host.until(() -> requests() == 2 && host.dialog() != null, 300));
		assertEquals("提示: 青岚加你为好友", host.dialogText());
		host.tapDialog("okButton");
		host.server.push(152, "20002");
		assertTrue(host.until(() -> host.dialog() != null, 300));
		assertEquals("提示: 云裳向您发送协助护花请求了！", host.dialogText());
		host.tapDialog("okButton");
		host.server.push(901, "20002");
		assertTrue(host.until(() -> requests() == 4 && host.dialog() != null, 300));
		assertEquals("提示: 云裳邀请你一同闯荡终生塔！", host.dialogText());
		host.tapDialog("okButton");

		// the message icon (fn 51) opens the menu on its request tab
		IconButton icon = FunctionMenu.getInstance().findFunction(51);
		assertNotNull(icon);
		assertTrue(icon.unlocked);
		host.frames(3);
		Widget iconWidget = (Widget) GameHost.field(icon, "iconWidget");
		host.tap(iconWidget);
		assertTrue(why(host, iconWidget), host.until(() -> FriendNoticeMenu.getInstance() != null && FunctionMenu.sceneId == 51
				&& GameHost.field(FriendNoticeMenu.getInstance(), "requestList") != null, 100));
		FriendNoticeMenu menu = FriendNoticeMenu.getInstance();
		assertEquals(2, menu.tabState);
		host.frames(3);

		// newest first: the tower invite (2859), the escort help (1711), the friend request (2202), the blessing (2204)
		assertEquals("提示: 您接受了邀请，请关注众生塔战况！", answer(host, menu, 2859, "leftButton"));
		assertEquals("20002", last(host, 2859).fields.get("friendId"));
		assertEquals("1", last(host, 2859).fields.get("actState"));
		answer(host, menu, 1711, "leftButton");
		assertEquals("20002", last(host, 1711).fields.get("friendId"));
		assertEquals("提示: 好友添加成功", answer(host, menu, 2202, "leftButton"));
		assertEquals("20004", last(host, 2202).fields.get("friendId"));
		assertEquals("提示: 祝福成功！声望+" + SocialPhotoScreen.reputationGain, answer(host, menu, 2204, "leftButton"));
		assertEquals("20006", last(host, 2204).fields.get("friendId"));
		assertEquals(0, requests());
		// the friend list names the player the request named (2202 answers by friendId)
		assertEquals("青岚", com.eldato.XianMo_OL.Partner.findById(20004).getName());

		// a refused friend request (2202 flag 0) shows the server's text and drops the row; no friend is added
		host.server.push(401, "20003,玄机,1");
		assertTrue(host.until(() -> requests() == 1 && host.dialog() != null, 300));
		assertEquals("提示: 玄机加你为好友", host.dialogText());
		host.tapDialog("okButton");
		host.frames(3);
		host.server.answerFirst(2202, 0, "对方好友数已满");
		assertEquals("提示: 对方好友数已满", answer(host, menu, 2202, "leftButton"));
		assertEquals(0, requests());
		assertNull(com.eldato.XianMo_OL.Partner.findById(20003));
		// a blessing (404) from a player missing from the friend list is offered too, named by his id; 回赠 answers it
		host.server.push(404, "20099");
		assertTrue(texts() + " requests " + requests(), host.until(() -> requests() == 1, 300));
		host.frames(3);
		assertEquals("提示: 祝福成功！声望+" + SocialPhotoScreen.reputationGain, answer(host, menu, 2204, "leftButton"));
		assertEquals("20099", last(host, 2204).fields.get("friendId"));
		// the notice tab lists the system notice (push 104); reading it offers 删除, which removes it
		host.tap(menu.noticeTab);
		assertEquals(1, menu.tabState);
		host.frames(3);
		FriendListItemView notice = null;
		for (int i = 0; i < menu.noticeList.getChildCount(); i++)
		{
			FriendListItemView v = (FriendListItemView) menu.noticeList.getChild(i);
			if ("系统".equals(v.friendInfo.label))
			{
				notice = v;
			}
		}
		assertNotNull(texts(), notice);
		host.tap(notice);
		assertTrue(why(host, notice), menu.selectedNotice == notice && notice.friendInfo.finished);
		host.frames(3);
		host.tap((Widget) GameHost.field(menu, "deleteButton"));
		assertTrue(host.until(() -> !texts().contains("系统:今晚维护"), 50));
		host.tap((Widget) GameHost.field(menu, "closeButton"));
		assertTrue(host.until(() -> FunctionMenu.sceneId == 0, 50));

		// E76 the tower team: the 众生塔 icon (fn 74) asks the tower (2851), shows the invite panel and its lists (2852)
		IconButton tower = FunctionMenu.getInstance().findFunction(74);
		Widget towerWidget = (Widget) GameHost.field(tower, "iconWidget");
		host.tap(towerWidget);
		assertTrue(why(host, towerWidget), host.until(() -> GameContext2.getInstance() != null && CityScene.getInstance().state == 74
				&& GameContext2.getInstance().state == 3 && host.sent(2852) && !GameContext2.getInstance().inputLocked, 300));
		GameContext2 screen = GameContext2.getInstance();
		// the friend's invite accepted above is still pending: the panel reminds of it
		assertEquals("众生塔: 您有一个众生塔组队邀请，可在消息中接受。", host.dialogText());
		host.tapDialog("okButton");
		host.frames(3);
		// invite the online friend by name (2854)
		host.tap((Widget) GameHost.field(screen.noTeamInfo, "nameInput"));
		host.type("云裳");
		Widget invite = (Widget) GameHost.field(screen.noTeamInfo, "inviteButton");
		host.tap(invite);
		assertTrue(why(host, invite), host.until(() -> host.sent(2854) && host.dialog() != null, 200));
		assertEquals("20002", last(host, 2854).fields.get("friendId"));
		assertEquals("提示: 邀请已发送，请等待！", host.dialogText());
		host.tapDialog("okButton");
		// she refuses, which ends the invite's countdown; 从好友列表中选择 opens the online friends
		refuse(host, screen, "云裳");
		int[] link = screen.noTeamInfo.buttonBounds;
		host.tap(link[0] + link[2] / 2, link[1] + link[3] / 2);
		assertTrue(host.until(() -> screen.noTeamInfo.friendPanel != null, 20));
		FriendPanel picker = screen.noTeamInfo.friendPanel;
		host.frames(3);
		// it lists both online friends; a row's 选择 invites that friend (2854 with his id): 小石, who refuses, then 云裳
		ItemList rows = (ItemList) GameHost.field(picker, "friendList");
		String[][] friends = {{"20002", "云裳"}, {"20006", "小石"}};
		assertEquals(friends.length, rows.getChildCount());
		for (int i = friends.length - 1; i >= 0; i--)
		{
			Widget choose = (Widget) GameHost.field(rows.getChild(i), "actionButton");
			StandInServer.Request before = last(host, 2854);
			host.tap(choose);
			assertTrue(why(host, choose), host.until(() -> last(host, 2854) != before && host.dialog() != null, 200));
			assertEquals(friends[i][0], last(host, 2854).fields.get("friendId"));
			assertEquals("提示: 邀请已发送，请等待！", host.dialogText());
			host.tapDialog("okButton");
			if (i > 0)
			{
				refuse(host, screen, friends[i][1]);
			}
		}
		host.tap((Widget) GameHost.field(picker, "closeButton"));
		assertNull(screen.noTeamInfo.friendPanel);
		// create a team (2853): the team screen (state 4) with this player as its leader
		host.tap((Widget) GameHost.field(screen.noTeamInfo, "createButton"));
		assertTrue(host.until(() -> host.sent(2853) && screen.state == 4 && host.dialog() != null, 200));
		assertEquals("提示: 成功创建队伍！", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(screen.teamScene.isLeader);
		// push 902: the friend joins the team
		host.server.push(902, "{\"status\":1,\"name\":\"云裳\",\"sex\":2,\"vip\":1,\"way\":1,\"playerdata\":[[20002,0,1,1000,1000]],\"pos\":[[20002,0,5]]}");
		assertTrue(host.until(() -> screen.teamScene.teammatePartners != null && host.dialog() != null, 300));
		assertEquals("提示: 和云裳闯荡众生塔吧！", host.dialogText());
		host.tapDialog("okButton");
		// push 912: the tower is over; the reward of the highest floor is shown and paid
		long money = GameData.getInstance().getMoney();
		host.server.push(912, "1");
		assertTrue(host.until(() -> screen.rewardState == 1 && host.dialog() != null, 300));
		assertTrue(host.dialogText(), host.dialogText().startsWith("众生塔: 众生塔结束，您最高到达"));
		host.tapDialog("okButton");
		assertEquals(money + 10, GameData.getInstance().getMoney());
		host.stop();
	}

	/** Push 902 status 0: the invited friend refuses, which ends the invite's countdown; its message is closed. */
	private static void refuse(GameHost host, GameContext2 screen, String name)
	{
		host.server.push(902, "{\"status\":0,\"name\":\"" + name + "\"}");
		assertTrue(host.until(() -> screen.noTeamInfo.inviteRequest == null && host.dialog() != null, 300));
		host.tapDialog("okButton");
	}

	/** Taps the button of the request row of this cmd, waits for the reply to remove the row; the message shown then, or null. */
	private static String answer(GameHost host, FriendNoticeMenu menu, int cmd, String button)
	{
		ItemList list = (ItemList) GameHost.field(menu, "requestList");
		MessageItemView row = null;
		for (int i = 0; i < list.getChildCount(); i++)
		{
			MessageItemView v = (MessageItemView) list.getChild(i);
			if (v.info.count == cmd)
			{
				row = v;
			}
		}
		assertNotNull("row " + cmd, row);
		int before = requests();
		Widget b = (Widget) GameHost.field(row, button);
		host.tap(b);
		assertTrue(why(host, b) + " " + cmd, host.until(() -> host.sent(cmd) && requests() == before - 1 && !menu.sending, 200));
		host.until(() -> host.dialog() != null, 20);
		String text = host.dialogText();
		if (text != null)
		{
			host.tapDialog("okButton");
		}
		host.frames(3);
		return text;
	}

	/** The notices' titles and texts, copied under the Vector's lock: the socket thread may still be adding one. */
	private static String texts()
	{
		StringBuilder b = new StringBuilder();
		for (Object o : new java.util.ArrayList<Object>(NoticeCenter.getInstance().getMessages(1)))
		{
			b.append(((com.eldato.XianMo_OL.MenuEntry) o).label).append(":").append(((com.eldato.XianMo_OL.MenuEntry) o).text).append("|");
		}
		return b.toString();
	}

	private static int requests()
	{
		Vector v = NoticeCenter.getInstance().getMessages(2);
		return v == null ? 0 : v.size();
	}
}
