package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LandPlot;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job G99, the farm (仙草园, fn 32) opened from the city's top menu icon: sow (1802), speed up (1805), dig the
 * harvested plot (1809), harvest a ripe crop (1804), clear a growing one (1806), open a paid plot (1807), visit a
 * friend's farm (1808) and share, water, kill pests and 注灵 there (1803); a refused sow or share shows the server's
 * text and changes nothing; push 251 tells of a share taken from the own farm.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmGardenViewTest
{
	/** The farm's plot hit areas and plot action buttons. */
	private static Button2 plot(FarmGardenView farm, int i)
	{
		return ((Button2[]) GameHost.field(farm, "plotStateButtons"))[i];
	}

	/** The farm is drawn, its load is over and no request is waiting. */
	private static boolean ready(GameHost host, FarmGardenView farm)
	{
		return CityScene.getInstance().state == 32 && farm.loaded && GameHost.field(farm, "state").equals((byte) 1)
				&& !farm.waitingSend && RoleReplies.loaded() && plot(farm, 0).getX() > 0;
	}

	/** Taps OK on the message on top (a floating one fades by itself) and waits for it to go. */
	private static void ok(GameHost host)
	{
		if (GameHost.field(host.dialog(), "okButton") != null)
		{
			host.tapDialog("okButton");
		}
		assertTrue(host.until(() -> host.dialog() == null, 500));
	}

	@Test
	public void sowSpeedUpDigHarvestClearOpenAndVisit() throws Exception
	{
		GameHost host = new GameHost();
		// The shipped role's farm is open (openfunc 32) and its plot 2 holds a ripe 灵草 (copper 500); its friends are 云裳
		// (power 100) and 小石 (power 5).
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> GameData.getInstance().partnerList != null, 100));
		host.frames(20);
		host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "collapsedMenu"));
		assertTrue(host.until(() -> CityScene.getInstance().awardsD[0].drawY > 0
				&& GameHost.field(FunctionMenu.getInstance(), "scrollOffset").equals(0), 200));

		// The 仙草园 icon opens the farm; it asks which friends' farms need help (1810): 云裳's does.
		IconButton icon = FunctionMenu.getInstance().findFunction(32);
		assertTrue(java.util.Arrays.asList(CityScene.getInstance().topButtons).contains(icon));
		host.tap((Widget) GameHost.field(icon, "iconWidget"));
		FarmGardenView farm = FarmGardenView.getInstance();
		assertTrue(host.until(() -> ready(host, farm), 300));
		assertTrue(host.sent(1810));
		assertTrue(com.eldato.util.Tools.containsInt(farm.farmStates, 20002));
		LandPlot[] plots = GameData.getInstance().roles[GameData.roleIndex].farm.plots;
		assertEquals(1, plots[0].getState());

		// Sow: the empty plot 1 opens the planting panel; its refresh asks for 5 gold and raises the seed's quality
		// (1801, reply 1); 种植 asks, OK sends 1802 and the plot grows a 灵草 of that quality.
		host.tap(plot(farm, 0));
		assertEquals(12, FarmGardenView.viewState);
		assertTrue(host.until(() -> farm.plantButton.getX() > 0 && farm.refreshFriendButton.getX() > 0, 20));
		long gold = GameData.getInstance().getGoldHammer();
		host.tap(farm.refreshFriendButton);
		assertEquals("仙草园: 消耗 5 金锭，刷新灵草的品质|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> "仙草园: 刷新品质成功，灵草 品质提升到优良".equals(host.dialogText()), 300));
		assertEquals("1", RoleReplies.last(host, 1801).fields.get("cropId"));
		assertEquals("0", RoleReplies.last(host, 1801).fields.get("mode"));
		assertEquals(gold - 5, GameData.getInstance().getGoldHammer());
		ok(host);
		host.tap(farm.plantButton);
		assertEquals("种植: 种植 一棵优良品质的灵草|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> "仙草园: 成功种植一颗灵草".equals(host.dialogText()), 300));
		assertEquals("1", RoleReplies.last(host, 1802).fields.get("plot"));
		assertEquals("1", RoleReplies.last(host, 1802).fields.get("cropId"));
		assertEquals(2, plots[0].getState());
		assertEquals(10, FarmGardenView.viewState);
		assertEquals(2, plots[0].task.getQuality());
		ok(host);

		// Speed up: the growing plot shows its details; 金锭加速 asks for the gold, OK sends 1805 and the crop is
		// harvested at once.
		host.tap(plot(farm, 0));
		assertEquals(13, FarmGardenView.viewState);
		assertTrue(host.until(() -> farm.accelerateButton.getX() > 0, 20));
		gold = GameData.getInstance().getGoldHammer();
		int cost = plots[0].task.getHarvestCount();
		host.tap(farm.accelerateButton);
		assertEquals("仙草园: 花费" + cost + "金锭加速灵草生长成熟|是否确定加速？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.dialogText() != null && host.dialogText().startsWith("仙草园: 成功收获优良灵草"), 300));
		assertEquals("1", RoleReplies.last(host, 1805).fields.get("plot"));
		assertEquals(2, plots[0].task.getHarvestState());
		assertEquals(gold - cost, GameData.getInstance().getGoldHammer());
		ok(host);

		// Dig: the harvested plot shows its spade; a tap digs it (1809), the server's find (100 gold) is shown and
		// the plot is empty again.
		HelpButton spade = farm.plotButtons[0];
		assertTrue(host.until(() -> spade.isShown() && spade.getX() > 0, 20));
		gold = GameData.getInstance().getGoldHammer();
		host.tap(spade);
		assertTrue(host.until(() -> host.dialogText() != null && host.dialogText().contains("铲除时居然挖到了"), 300));
		assertEquals("1", RoleReplies.last(host, 1809).fields.get("plot"));
		assertEquals(1, plots[0].getState());
		assertEquals(gold + 100, GameData.getInstance().getGoldHammer());
		ok(host);

		// Harvest: plot 2's ripe crop shows its sickle; a tap harvests it (1804) for 500 copper.
		HelpButton sickle = farm.plotButtons[1];
		assertTrue(host.until(() -> sickle.isShown() && sickle.getX() > 0, 20));
		long money = GameData.getInstance().getMoney();
		host.tap(sickle);
		assertTrue(host.until(() -> "仙草园: 成功收获普通灵草，铜钱+500|仙草园经验+1".equals(host.dialogText()), 300));
		assertEquals("2", RoleReplies.last(host, 1804).fields.get("plot"));
		assertEquals(money + 500, GameData.getInstance().getMoney());
		assertEquals(2, plots[1].task.getHarvestState());
		ok(host);

		// Clear: a new 灵草 on plot 1; its details' 铲除 asks (not ripe yet), OK sends 1806 and the plot is empty.
		host.tap(plot(farm, 0));
		assertTrue(host.until(() -> farm.plantButton.getX() > 0, 20));
		host.tap(farm.plantButton);
		host.tapDialog("okButton");
		assertTrue(host.until(() -> plots[0].getState() == 2 && host.dialog() != null, 300));
		ok(host);
		host.tap(plot(farm, 0));
		assertTrue(host.until(() -> farm.removeCropButton.getX() > 0, 20));
		host.tap(farm.removeCropButton);
		assertEquals("仙草园: 灵草 尚未成熟|是否确定铲除？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> "仙草园: 成功铲除 灵草 一颗".equals(host.dialogText()), 300));
		assertEquals("1", RoleReplies.last(host, 1806).fields.get("plot"));
		assertEquals(1, plots[0].getState());
		ok(host);

		// Open a plot: plot 3 needs farm level 2 and says so; plot 12 is paid in gold: OK sends 1807, the plot
		// opens and 20 gold are spent.
		host.tap(plot(farm, 2));
		assertEquals("仙草园: 需要仙草园等级达到2级", host.dialogText());
		ok(host);
		host.tap(plot(farm, 11));
		assertEquals("仙草园: 消耗 20金锭开启土地|是否确定开启？", host.dialogText());
		gold = GameData.getInstance().getGoldHammer();
		host.tapDialog("okButton");
		assertTrue(host.until(() -> plots[11].getState() == 1 && !farm.waitingSend, 300));
		assertEquals("12", RoleReplies.last(host, 1807).fields.get("plot"));
		assertEquals(gold - 20, GameData.getInstance().getGoldHammer());

		// Visit: the friend list shows the friend whose power reaches the farm's level (15), not the other; a tap on him
		// asks for his farm (1808), which is shown with its ripe 仙果 and the button home.
		assertEquals(1, farm.friendList.getChildCount());
		long now = GameData.getServerTime();
		host.server.setAnswer(1808, 1, "{\"farmlv\":3,\"farmarr\":[[1,1,2,1,0,1,60,2,800,0,0,0,0,0],[2,1,1,1," + (now - 20 * 60000)
				+ "," + (now + 80 * 60000) + ",100,1,800,0,0,0,0,0],[3,1,1,1," + (now - 60 * 60000) + "," + (now + 40 * 60000)
				+ ",100,1,800,0,1,0,0,0],[4,1,3,1,0,1,120,3,100,0,0,0,0,0],[5,1,1,1," + (now - 5 * 60000) + ","
				+ (now + 95 * 60000) + ",100,1,800,0,0,0,1,0]]}");
		host.tap(farm.friendList.getChild(0));
		LandPlot[] his = new LandPlot[1];
		assertTrue(host.until(() -> farm.loaded && !farm.waitingSend && (his[0] = farm.farmInfo.plots[0]) != plots[0], 300));
		assertEquals("20002", RoleReplies.last(host, 1808).fields.get("friendId"));
		assertEquals("云裳", farm.currentFriend.getName());
		assertEquals(3, farm.farmInfo.farmLevel);
		assertEquals(1, his[0].task.getHarvestState());
		Widget home = (Widget) GameHost.field(farm, "landButton");
		assertTrue(host.until(() -> home.getY() > 0 && farm.plotButtons[0].isShown() && farm.plotButtons[0].getX() > 0, 20));
		// His ripe crop can be shared (蹭取): 1803 for his farm, plot 1, action 5; a tenth of its 800 copper.
		money = GameData.getInstance().getMoney();
		host.tap(farm.plotButtons[0]);
		assertTrue(host.until(() -> "仙草园: 蹭取普通仙果成功，铜钱+80".equals(host.dialogText()), 300));
		assertEquals("20002", RoleReplies.last(host, 1803).fields.get("friendId"));
		assertEquals("1", RoleReplies.last(host, 1803).fields.get("plot"));
		assertEquals("5", RoleReplies.last(host, 1803).fields.get("action"));
		assertEquals(money + 80, GameData.getInstance().getMoney());
		// The farm's 今日蹭取 count (of 20 a day) shows the share, and the crop offers no second one.
		assertEquals(1, GameData.getInstance().eliteCount);
		ok(host);
		host.frames(3);
		assertTrue(!farm.plotButtons[0].isShown());
		// A refused share (his 金莲 on plot 4): the server's text is shown, nothing is paid or counted, and the
		// button goes.
		HelpButton share = farm.plotButtons[3];
		assertTrue(host.until(() -> share.isShown() && share.getX() > 0, 20));
		money = GameData.getInstance().getMoney();
		host.server.answerFirst(1803, 0, "该作物已被蹭取过");
		host.tap(share);
		assertTrue(host.until(() -> "仙草园: 该作物已被蹭取过".equals(host.dialogText()), 300));
		assertEquals("4", RoleReplies.last(host, 1803).fields.get("plot"));
		assertEquals(money, GameData.getInstance().getMoney());
		assertEquals(1, GameData.getInstance().eliteCount);
		ok(host);
		host.frames(3);
		assertTrue(!share.isShown());
		// His growing 灵草 needs water (its first care window): 1803 with action 1 pays copper, and the need is met.
		HelpButton water = farm.plotButtons[1];
		assertTrue(host.until(() -> water.isShown() && water.getX() > 0, 20));
		money = GameData.getInstance().getMoney();
		host.tap(water);
		assertTrue(host.until(() -> host.dialogText() != null && host.dialogText().startsWith("仙草园: 浇水成功，铜钱+"), 300));
		assertEquals("20002", RoleReplies.last(host, 1803).fields.get("friendId"));
		assertEquals("2", RoleReplies.last(host, 1803).fields.get("plot"));
		assertEquals("1", RoleReplies.last(host, 1803).fields.get("action"));
		assertEquals(host.dialogText(), money + 300 + 10 * GameData.getInstance().roles[GameData.roleIndex].getLevel() + 30 * GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel, GameData.getInstance().getMoney());
		ok(host);
		host.frames(3);
		// The need is met: the plot's button turns from the watering can to 注灵.
		assertEquals(0, farm.farmInfo.plots[1].task.getWateringStage());
		assertTrue(GameHost.field(water, "image") == GameHost.field(farm, "btnIconFive"));
		// His other 灵草, watered before, is in its third care window: the pests are killed (1803, action 3).
		HelpButton pests = farm.plotButtons[2];
		assertTrue(host.until(() -> pests.isShown() && pests.getX() > 0, 20));
		assertTrue(GameHost.field(pests, "image") == GameHost.field(farm, "iconAct3"));
		host.tap(pests);
		assertTrue(host.until(() -> host.dialogText() != null && host.dialogText().startsWith("仙草园: 杀虫成功，铜钱+"), 300));
		assertEquals("3", RoleReplies.last(host, 1803).fields.get("plot"));
		assertEquals("3", RoleReplies.last(host, 1803).fields.get("action"));
		ok(host);
		host.frames(3);
		assertEquals(0, farm.farmInfo.plots[2].task.getWateringStage());
		// Nothing is left to share or tend on his farm: the friend list no longer marks him as needing help.
		assertTrue(!com.eldato.util.Tools.containsInt(farm.farmStates, 20002));
		// His plot 5 has had its 注灵 today: it offers none.
		assertTrue(!farm.plotButtons[4].isShown());
		// 注灵: 1803 with action 4; the server's "1,0" is a success without bonus: copper, one of the ten daily
		// injections used and the cooldown running, so the button goes.
		com.eldato.XianMo_OL.Farm mine = GameData.getInstance().roles[GameData.roleIndex].farm;
		money = GameData.getInstance().getMoney();
		gold = GameData.getInstance().getGoldHammer();
		long copper = GameData.getInstance().getReputation() * 50 + 300 + mine.farmLevel * 100;
		host.tap(water);
		assertTrue(host.until(() -> host.dialogText() != null && host.dialogText().startsWith("仙草园: 注灵成功，铜钱+" + copper), 300));
		assertEquals("20002", RoleReplies.last(host, 1803).fields.get("friendId"));
		assertEquals("2", RoleReplies.last(host, 1803).fields.get("plot"));
		assertEquals("4", RoleReplies.last(host, 1803).fields.get("action"));
		assertEquals(money + copper, GameData.getInstance().getMoney());
		assertEquals(gold, GameData.getInstance().getGoldHammer());
		assertEquals(1, mine.expCap);
		assertTrue(!mine.growTimer.isFinished());
		ok(host);
		host.frames(3);
		assertTrue(!water.isShown());
		host.tap(home);
		assertTrue(farm.farmInfo == GameData.getInstance().roles[GameData.roleIndex].farm);

		// A refused sow: the server's text is shown and the plot stays empty.
		host.frames(3);
		host.tap(plot(farm, 0));
		assertTrue(host.until(() -> farm.plantButton.getX() > 0, 20));
		host.server.answerFirst(1802, 0, "土地已被占用");
		host.tap(farm.plantButton);
		host.tapDialog("okButton");
		assertTrue(host.until(() -> "仙草园: 土地已被占用".equals(host.dialogText()), 300));
		assertEquals(1, plots[0].getState());
		ok(host);
		// The planting panel stays open: the second try sows.
		assertEquals(12, FarmGardenView.viewState);
		host.tap(farm.plantButton);
		host.tapDialog("okButton");
		assertTrue(host.until(() -> plots[0].getState() == 2 && host.dialog() != null, 300));
		ok(host);

		// Push 251: a friend took a share of the crop (type 5); a notice tells so and the plot offers its spade.
		host.server.push(251, "[20002,\"云裳\",1,5,\"1\"]");
		assertTrue(host.until(() -> plots[0].task.getHarvestState() == 2, 300));
		assertTrue(plots[0].autoSteal);
		assertTrue(host.until(() -> RoleReplies.noticed("您仙草园的作物被<0xff9afc00>蹭取</>了，快去收获掉吧。"), 100));
		assertTrue(host.until(() -> farm.plotButtons[0].isShown() && GameHost.field(farm.plotButtons[0], "image") == GameHost.field(farm, "plotIconTwo"), 20));
		host.tap((Widget) GameHost.field(farm, "closeResourceButton"));
		assertTrue(host.until(() -> CityScene.getInstance().state == 0, 50));
		host.stop();
	}
}
