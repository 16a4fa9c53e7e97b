package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.InventoryItem;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The activity hubs (job D70: 活动 41, 日常 63, 开服活动 76) and what they open: treasure hunt (D64),
 * expedition (D72), exchange activities (D69), the web activity page (D71) and the forum (H107); the
 * settings' platform menu (H106); the guild shop on the guild map (D62). A level-2 role in a level-1 guild with
 * 25 merit; the shipped role's daily and level activity rewards are claimable.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpMenuViewTest
{
	/** Taps the icon of this function in the unfolded function menu (left row or right column), as a player does. */
	static void tapIcon(GameHost host, int fid)
	{
		IconButton b = FunctionMenu.getInstance().findFunction(fid);
		assertNotNull("no function " + fid, b);
		Widget icon = (Widget) GameHost.field(b, "iconWidget");
		assertTrue(RoleReplies.why(host, icon), host.until(() -> RoleReplies.loaded() && host.dialog() == null, 300));
		if (b.drawY <= 0 || !GameHost.field(FunctionMenu.getInstance(), "scrollOffset").equals(0))
		{
			host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "collapsedMenu"));
			assertTrue(RoleReplies.why(host, icon), host.until(() -> b.drawY > 0 && GameHost.field(FunctionMenu.getInstance(), "scrollOffset").equals(0), 200));
			host.frames(3);
		}
		host.tap(icon);
		host.frames(5);
	}

	/** Opens the hub of this id from its icon, then taps the 进入 button of its child's row. */
	static void enterFromHub(GameHost host, int hub, int child)
	{
		tapIcon(host, hub);
		assertEquals(RoleReplies.why(host, (Widget) GameHost.field(FunctionMenu.getInstance().findFunction(hub), "iconWidget")), hub, CityScene.getInstance().state);
		assertTrue(host.until(() -> HelpMenuView.getInstance() != null && GameHost.field(HelpMenuView.getInstance(), "itemList") != null, 100));
		host.frames(3);
		ItemList rows = (ItemList) GameHost.field(HelpMenuView.getInstance(), "itemList");
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			InfoRowView row = (InfoRowView) rows.getChild(i);
			if (row.info.id == child)
			{
				host.tap((Widget) GameHost.field(row, "enterBtn"));
				host.frames(3);
				return;
			}
		}
		throw new AssertionError("hub " + hub + " lists no " + child);
	}

	@Test
	public void hubsOpenTheirActivitiesAndTheGuildShopSells() throws Exception
	{
		GameHost host = new GameHost();
		host.server.setAnswer(206, 1, RoleReplies.role("\"level\":10,", "\"level\":2,", "\"factionid\":501,\"factionname\":\"逍遥阁\",\"factionjob\":2,\"factioncon\":500,", "\"factionid\":5001,\"factionname\":\"凌云阁\",\"factioncon\":35,",
				"\"faction\":{\"name\":\"逍遥阁\",\"lv\":3,", "\"faction\":{\"name\":\"凌云阁\",\"lv\":1,"));
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> RoleReplies.loaded(), 100));
		host.frames(10);

		// H106 the platform menu: this build's channel (017) gives the settings' left button slot to the
		// platform's own menu, so the change-server button moves right of the centre and still asks
		assertEquals("017", App.channelId);
		assertNotNull(com.duokubridge.PlatformBridge.getInstance());
		tapIcon(host, 23);
		assertTrue(host.until(() -> FeedbackMenu.getCurrent() != null && !FeedbackMenu.getCurrent().isRemoved(), 100));
		FeedbackMenu menu = FeedbackMenu.getCurrent();
		host.frames(3);
		Widget changeServer = (Widget) GameHost.field(menu, "changeServerButton");
		assertEquals(null, GameHost.field(menu, "accountButton"));
		assertEquals(800 / 2 + 5, changeServer.getX());
		host.tap(changeServer);
		assertEquals("提示: 是否确定更换服务器？", host.dialogText());
		host.tapDialog("cancelButton");
		assertEquals(null, host.dialog());
		host.tap((Widget) GameHost.field(menu, "closeButton"));
		assertTrue(host.until(() -> FunctionMenu.sceneId <= 0, 100));

		// D70 + D72: 日常 (63) lists 探险 (67); its 进入 opens the expedition, whose 开始 asks, then sends
		// 2552 with the map and the count; the reply starts it and shows the treasures
		enterFromHub(host, 63, 67);
		assertEquals(67, CityScene.getInstance().state);
		assertTrue(host.until(() -> GameData2.selectedCopy != null && GameHost.field(GameData2.selectedCopy, "exploreButton") != null, 100));
		host.frames(3);
		ExplorePanel copy = GameData2.selectedCopy;
		// below VIP 1 the round count stays 1 (the count box says so); a refused reply is shown and
		// leaves the copy idle
		host.tap((Widget) GameHost.field(copy, "countInput"));
		assertEquals("提示: 对不起，只有vip达到1才能快速探险！", host.dialogText());
		host.tapDialog("okButton");
		host.server.answerFirst(2552, 0, "今日探险次数已用完");
		host.tap((Widget) GameHost.field(copy, "exploreButton"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(2552) && host.dialog() != null, 200));
		assertEquals("提示: 今日探险次数已用完 ！", host.dialogText());
		assertEquals(copy.MODE_EXPLORE, copy.mode);
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(copy, "exploreButton"));
		assertTrue(host.dialogText(), host.dialogText().startsWith("探险: "));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.server.requests().stream().filter(r -> r.cmd == 2552).count() == 2 && host.dialog() != null, 200));
		assertEquals("提示: 探险成功！", host.dialogText());
		assertEquals(String.valueOf(copy.mapId), RoleReplies.last(host, 2552).fields.get("mapId"));
		assertEquals("1", RoleReplies.last(host, 2552).fields.get("times"));
		assertEquals(copy.MODE_TREASURE, copy.mode);
		host.tapDialog("okButton");
		// a round later (10 minutes) 2553 brings the round's treasure, 山洞's 玄铁; its 收获 (2554) puts it in the bag
		GameData.serverTimeOffset -= 10 * 60000;
		assertTrue(host.until(() -> host.sent(2553) && GameHost.field(copy, "treasureList") != null
				&& ((ItemList) GameHost.field(copy, "treasureList")).getChildCount() == 2, 200));
		host.frames(3);
		ExpeditionRewardView treasure = (ExpeditionRewardView) ((ItemList) GameHost.field(copy, "treasureList")).getChild(1);
		assertEquals("山洞<0xfff0c71f>1玄铁</>", GameHost.field(treasure, "text"));
		host.tap((Widget) GameHost.field(treasure, "button"));
		assertTrue(host.until(() -> host.sent(2554) && host.dialog() != null, 200));
		assertEquals("提示: 收获成功！", host.dialogText());
		assertEquals("0", RoleReplies.last(host, 2554).fields.get("slot"));
		assertEquals("玄铁", InventoryItem.findItemById(9007).getName());
		assertEquals(1, InventoryItem.findItemById(9007).getCount());
		host.tapDialog("okButton");
		// the run (青云山's 30 minutes) has three rounds: the panel keeps its treasures, the next two rounds come 10
		// minutes apart and are harvested in turn (升阶石, 魂石); then the run is over and the copy is idle again
		assertEquals(copy.MODE_TREASURE, copy.mode);
		ItemList rounds = (ItemList) GameHost.field(copy, "treasureList");
		for (int round = 2; round <= 3; round++)
		{
			final int n = round;
			GameData.serverTimeOffset -= 10 * 60000;
			assertTrue(host.until(() -> rounds.getChildCount() == n + 1, 200));
			host.frames(3);
			// the last round's reply also sells a second 玄铁 for want of room (add 2): it is paid in copper only, the
			// bag's 玄铁 stays at 1
			int copper = GameData.getInstance().getMoney();
			if (n == 3)
			{
				host.server.answerFirst(2554, 1, "[[{\"type\":2,\"id\":9009,\"num\":3,\"amount\":1,\"add\":0},{\"type\":2,\"id\":9007,\"num\":1,\"amount\":2,\"add\":2}]]");
			}
			host.tap((Widget) GameHost.field(rounds.getChild(n), "button"));
			assertTrue(host.until(() -> host.server.requests().stream().filter(r -> r.cmd == 2554).count() == n && host.dialog() != null, 200));
			host.tapDialog("okButton");
			if (n == 3)
			{
				assertEquals(1, InventoryItem.findItemById(9007).getCount());
				assertEquals(copper + new InventoryItem(2, 1, 1).getSellPrice(), GameData.getInstance().getMoney());
			}
		}
		assertEquals("2", RoleReplies.last(host, 2554).fields.get("slot"));
		assertEquals("升阶石", InventoryItem.findItemById(9008).getName());
		assertEquals("魂石", InventoryItem.findItemById(9009).getName());
		assertEquals(copy.MODE_EXPLORE, copy.mode);
		host.tap((Widget) GameHost.field(GameData2.getInstance(), "returnMenu"));
		assertTrue(host.until(() -> CityScene.getInstance().state == 0, 100));

		// D70 + D69: 开服活动 (76) lists 兑换活动 (59); it shows the daily activity first, whose reward the server
		// marks reached; the 领取 on its row, below the VIP cards, claims it with 2651 and pays it
		enterFromHub(host, 76, 59);
		assertTrue(host.until(() -> ExchangeActivityPanel.getInstance() != null && GameHost.field(ExchangeActivityPanel.getInstance(), "rewardItems") != null, 100));
		host.frames(3);
		long money = GameData.getInstance().getMoney();
		RewardItem reward = ((RewardItem[]) GameHost.field(ExchangeActivityPanel.getInstance(), "rewardItems"))[0];
		host.tap((Widget) GameHost.field(reward, "claimButton"));
		assertTrue(host.until(() -> host.sent(2651) && host.dialog() != null, 200));
		assertEquals("1", RoleReplies.last(host, 2651).fields.get("id"));
		assertTrue(host.dialogText(), host.dialogText().startsWith("提示:  铜钱+"));
		assertEquals(money + 1000, GameData.getInstance().getMoney());
		assertTrue(host.until(() -> host.dialog() == null, 300));
		host.tap((Widget) GameHost.field(ExchangeActivityPanel.getInstance(), "buttonBar"));
		assertTrue(host.until(() -> FunctionMenu.sceneId <= 0, 100));

		// D70 + D71: 活动 (41) lists 网页活动 (75); its 进入 starts the web page Activity, which loads the
		// configured activity address with this server's id (a page on the server)
		enterFromHub(host, 41, 75);
		Intent wap = shadowOf(host.controller.get()).getNextStartedActivity();
		assertEquals(ActitivitisesWap.class.getName(), wap.getComponent().getClassName());
		ActitivitisesWap page = Robolectric.buildActivity(ActitivitisesWap.class, wap).setup().get();
		assertEquals(System.getProperty("xianmo.wap.url") + "about=false&serverId=" + GameData.serverId, shadowOf(page.webView).getLastLoadedUrl());
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(shadowOf(page.webView).getLastLoadedUrl()).openConnection()).getResponseCode());
		assertEquals(0, CityScene.getInstance().state);

		// H107 the forum (41's 论坛, 62): closed while the effect switch is off, else the platform opens
		// the game's forum screen
		App.effectEnabled = false;
		enterFromHub(host, 41, 62);
		assertEquals("提示: 暂未开放论坛！", host.dialogText());
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(HelpMenuView.getInstance(), "backButton"));
		assertTrue(host.until(() -> HelpMenuView.getInstance() == null && CityScene.getInstance().state == 0, 100));
		App.effectEnabled = true;
		enterFromHub(host, 41, 62);
		Intent forum = shadowOf(host.controller.get()).getNextStartedActivity();
		assertEquals(com.eldato.bbs.XianmoBBSActivity.class.getName(), forum.getComponent().getClassName());

		// D62 the guild shop, on the guild map (fn 46 for a guild member): its slots come from 1926; the
		// guild's level opens the first three; slot 0 is bought with 1927 and gives its goods; a slot dearer than
		// the merit left is refused, a cheaper one is bought and gives its own goods, its merit paid
		assertTrue(CityScene.getInstance().openUI(46, 0, 0));
		assertTrue(host.until(() -> host.sent(1920), 100));
		assertTrue(host.inCity());
		assertTrue(host.until(() -> RoleReplies.loaded(), 100));
		host.frames(10);
		tapIcon(host, 54);
		assertTrue(host.until(() -> FactionShop.getCurrent() != null && FactionShop.getCurrent().slots != null && !FactionShop.getCurrent().requesting, 200));
		assertEquals(54, FunctionMenu.sceneId);
		FactionShop shop = FactionShop.getCurrent();
		host.frames(3);
		assertEquals(3, shop.slotTypes.length);
		assertEquals(30, shop.slots[2].getValue());
		int[][] slotRects = (int[][]) GameHost.field(shop, "slotRects");
		host.tap((slotRects[0][0] + slotRects[0][1]) / 2, (slotRects[0][2] + slotRects[0][3]) / 2);
		host.tap((Widget) GameHost.field(shop, "buyButton"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(1927) && !shop.requesting && host.dialog() != null, 200));
		assertEquals("一阶武力丹", InventoryItem.findItemById(9004).getName());
		host.tapDialog("okButton");
		host.tap((slotRects[2][0] + slotRects[2][1]) / 2, (slotRects[2][2] + slotRects[2][3]) / 2);
		assertEquals(2, shop.selectedIndex);
		host.tap((Widget) GameHost.field(shop, "buyButton"));
		assertEquals("提示: 功勋不足，无法购买！", host.dialogText());
		host.tapDialog("okButton");
		host.tap((slotRects[1][0] + slotRects[1][1]) / 2, (slotRects[1][2] + slotRects[1][3]) / 2);
		assertEquals(1, shop.selectedIndex);
		host.tap((Widget) GameHost.field(shop, "buyButton"));
		assertEquals("提示: 购买该物品需要<img>/ui/bpbg12.png</>20点|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.server.requests().stream().filter(r -> r.cmd == 1927).count() == 2 && !shop.requesting && host.dialog() != null, 200));
		assertEquals("1", RoleReplies.last(host, 1927).fields.get("slot"));
		assertEquals("二阶武力丹", InventoryItem.findItemById(9005).getName());
		assertTrue(host.dialogText(), host.dialogText().startsWith("提示: 购买成功"));
		assertEquals(5, GameData.getInstance().roles[GameData.roleIndex].factionCon);
		assertEquals(1, shop.slotTypes[1]);
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(shop, "closeButton"));
		assertTrue(host.until(() -> FactionShop.getCurrent() == null && FunctionMenu.sceneId <= 0, 100));

		// D70 + D64 (last): 日常 (63) lists 聚宝盆 (29); its 进入 opens the treasure hunt. Its background's
		// path is empty in the code, so its load stops there: no 1101-1103 go out and it has no way back.
		enterFromHub(host, 63, 29);
		assertEquals(29, CityScene.getInstance().state);
		assertNotNull(TreasureHuntScreen.getInstance());
		host.stop();
	}
}
