package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.BattleManager2Test;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * B36 function unlock on the shipped role (level 10, 980 exp): the first copy's first wave won (803, 40 exp) takes it
 * to level 11, which opens the closed-beta gift bag (fn 70, data/function.txt needs level 11): 336 tells the server its
 * id and the icon plays its unlock animation; back in the city the icon opens the rank gift bag. After it the reward
 * window (fn 73, 2902, the shipped role's two gifts, the second chosen by a tap) opens from its icon, the welfare pays
 * an activity reward (330) for the shipped role's liveness, the other added rows' icons open their screens, and the
 * farm's icon (fn 32, opened by the snapshot's "openfunc") opens the farm.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionMenuTest
{
	@Test
	public void aWonCopyLevelsTheRoleAndOpensAFunction() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> RoleReplies.loaded(), 100));
		host.frames(20);
		CityScene city = CityScene.getInstance();
		Partner2 role = GameData.getInstance().roles[GameData.roleIndex];
		IconButton giftIcon = FunctionMenu.getInstance().findFunction(70);
		assertTrue(!giftIcon.unlocked && !host.sent(336));

		// the copy NPC's first copy, its first wave fought and won: the role reaches level 11, 336 names fn 70, its icon
		// is unlocked and plays its animation
		host.tap(500 - city.cameraX, 300 - city.cameraY);
		assertTrue(host.until(() -> StageSelectMenu.getInstance() != null && StageSelectMenu.getInstance().isShown(), 400));
		host.frames(5);
		StageSelectMenu stages = StageSelectMenu.getInstance();
		host.tap((Widget) GameHost.field(((Object[]) GameHost.field(stages, "cells"))[0], "enterBtn"));
		assertTrue(host.until(() -> !stages.isShown() && !(Boolean) GameHost.field(city, "busyFlag") && BattleManager2Test.enemyAt(city) != null, 600));
		host.frames(150);
		com.eldato.graphics.Sprite2 enemy = BattleManager2Test.enemyAt(city);
		host.tap(enemy.posX - city.cameraX, enemy.posY - city.cameraY);
		assertTrue(host.until(() -> ResultPanel.getInstance() != null && ResultPanel.getInstance().isShown(), 3400));
		assertEquals(11, role.getLevel());
		assertEquals(20, role.getExp());
		assertTrue(host.sent(336));
		assertEquals("70", RoleReplies.last(host, 336).fields.get("functionId"));
		assertTrue(giftIcon.unlocked && giftIcon == city.awardHolder && giftIcon.animating);
		ResultPanel panel = ResultPanel.getInstance();
		host.frames(20);
		host.tap((Widget) GameHost.field(panel, "confirmButton"));
		assertTrue(host.until(() -> !panel.isShown() && city.state == 0, 300));

		// 离开副本 goes back to the city, where the unlock animation runs to its end
		host.frames(20);
		host.tap((Widget) GameHost.field(city, "copyCloseButton"));
		assertTrue(host.until(() -> host.dialog() != null, 50));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(804) && !city.isInCopyMap() && RoleReplies.loaded(), 600));
		assertTrue("holder " + city.awardHolder + " pending " + city.functionPending + " teach " + city.teachPending,
				host.until(() -> city.awardHolder == null && !city.teachPending, 600));
		host.frames(10);
		IconButton farmIcon = FunctionMenu.getInstance().findFunction(32);

		// fn 70 and 73 from their icons: the snapshot's closed-beta arena rank (150) opens the rank gift bag, whose
		// 领取 sends 2652; its gift list ("hasgiftlist") opens the reward window, whose 领取 sends 2902 for the gift
		host.tap(giftIcon.iconWidget);
		assertTrue(RoleReplies.why(host, null), host.until(() -> GiftBagUI.getInstance() != null && GameHost.field(GiftBagUI.getInstance(), "claimButton") != null, 200));
		host.frames(3);
		host.tap((Widget) GameHost.field(GiftBagUI.getInstance(), "claimButton"));
		assertTrue(host.until(() -> host.sent(2652) && host.dialog() != null, 300));
		assertTrue(host.dialogText().startsWith("领取礼包: "));
		host.tapDialog("okButton");
		host.tap(FunctionMenu.getInstance().findFunction(73).iconWidget);
		assertTrue(RoleReplies.why(host, null), host.until(() -> GiftBagPanel.getInstance() != null && GameHost.field(GiftBagPanel.getInstance(), "receiveButton") != null, 200));
		host.frames(3);
		// the second gift's row (10 gold), shown within the list, is chosen by a tap; its 领取 claims it
		ItemList gifts = GiftBagPanel.getInstance().giftList;
		assertTrue(gifts.getChild(1).getY() + gifts.getChild(1).getHeight2() <= gifts.getY() + gifts.getHeight2());
		host.tap(gifts.getChild(1));
		assertEquals(2, GiftBagPanel.getInstance().selectedGift.id);
		long gold = GameData.getInstance().getGoldHammer();
		host.tap((Widget) GameHost.field(GiftBagPanel.getInstance(), "receiveButton"));
		assertTrue(host.until(() -> host.sent(2902) && host.dialog() != null, 300));
		assertEquals("2", RoleReplies.last(host, 2902).fields.get("giftId"));
		assertEquals(gold + 10, GameData.getInstance().getGoldHammer());
		host.tapDialog("okButton");
		// the first gift is left selected; its 领取 claims it too
		host.tap((Widget) GameHost.field(GiftBagPanel.getInstance(), "receiveButton"));
		assertTrue(host.until(() -> "1".equals(RoleReplies.last(host, 2902).fields.get("giftId")) && host.dialog() != null, 300));
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(GiftBagPanel.getInstance(), "closeButton"));
		host.frames(10);
		// the added rows' icons open their screens: the top row's money tree (its copper from level 11's row), the
		// left column's welfare, the secret shop from the 日常 hub; the brawl's row is open too
		assertTrue(FunctionMenu.getInstance().findFunction(57).unlocked);
		HelpMenuViewTest.tapIcon(host, 44);
		assertTrue(host.until(() -> city.state == 44 && BuyMoneyMenu.getInstance().copperCost == 110, 100));
		host.tap((Widget) GameHost.field(BuyMoneyMenu.getInstance(), "closeButton"));
		HelpMenuViewTest.tapIcon(host, 26);
		assertTrue(host.until(() -> city.state == 26 && GameHost.field(RewardPanel.peekInstance(), "backButton") != null, 100));
		host.frames(3);
		// its activity tab: the role's liveness (50) reaches the first reward (10); its 领取 sends 330 and pays it
		host.tap((Widget) GameHost.field(RewardPanel.peekInstance(), "activityRewardButton"));
		host.frames(3);
		Button2[] liveClaims = (Button2[]) GameHost.field(RewardPanel.peekInstance().progressList.getChild(0), "buttons");
		host.tap(liveClaims[0]);
		assertTrue(host.until(() -> host.sent(330) && host.dialog() != null, 300));
		assertEquals("1", RoleReplies.last(host, 330).fields.get("id"));
		assertEquals("福利: 铜钱 +1000", host.dialogText());
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(RewardPanel.peekInstance(), "backButton"));
		HelpMenuViewTest.enterFromHub(host, 63, 11);
		assertTrue(host.until(() -> FunctionMenu.sceneId == 11 && GameHost.field(SecretShop.instance(), "closeButton") != null, 100));
		host.frames(3);
		host.tap((Widget) GameHost.field(SecretShop.instance(), "closeButton"));
		assertTrue(host.until(() -> FunctionMenu.sceneId <= 0, 100));
		if (!java.util.Arrays.asList(city.topButtons).contains(farmIcon) || ((Widget) GameHost.field(farmIcon, "iconWidget")).getX() <= 0)
		{
			host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "collapsedMenu"));
			host.frames(20);
		}
		Widget iconWidget = (Widget) GameHost.field(farmIcon, "iconWidget");
		host.tap(iconWidget);
		assertTrue(RoleReplies.why(host, iconWidget), host.until(() -> FarmGardenView.getInstance() != null && city.state == 32 && host.sent(1810), 300));
		host.stop();
	}
}
