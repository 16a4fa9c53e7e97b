package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.LiveAndChallengeData;

import host.GameHost;
import host.RoleReplies;
import server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shops, copper, welfare, the gift code and the VIP top-up (jobs D60, D61, D63, D65, D66, D68), opened from the city. */
@RunWith(RobolectricTestRunner.class)
public class ItemShopPanelTest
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
	public void shopsCopperWelfareAndAnUnpaidTopUp() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> RoleReplies.loaded(), 100));

		// D60 NPC shop (杂货商人's option 9, 购买道具): its scrolls carry their data/item.txt price; a buy button sends
		// 601 with its index, and the goods of that index (data/shop.txt's row) go to the bag and their own price is paid:
		// 一阶武力丹丹方 (500), then 青锋剑图谱 (100)
		int bagCount = GameData.getInstance().bagItems == null ? 0 : GameData.getInstance().bagItems.length;
		NpcDialogTest.talkTo(host, CityScene.getInstance(), 6);
		NpcDialogTest.choose(host, "购买道具");
		assertTrue(host.until(() -> ItemShopPanel.instance.list != null && ItemShopPanel.instance.list.getChildren().size() > 0, 600));
		host.frames(5);
		GoodsListPanel goods = (GoodsListPanel) ItemShopPanel.instance.list.getChildren().get(0);
		int before = GameData.getInstance().getMoney();
		host.tap(goods.buyButtons[0]);
		assertTrue(host.until(() -> host.sent(601) && host.dialog() != null, 600));
		assertEquals("0", last(host, 601).fields.get("index"));
		assertEquals("提示: 购买成功", host.dialogText());
		assertEquals("一阶武力丹丹方", GameData.getInstance().bagItems[0].getName());
		assertEquals(bagCount + 1, GameData.getInstance().bagItems.length);
		assertEquals(before - 500, GameData.getInstance().getMoney());
		host.tapDialog("okButton");
		// the second row's buy button lies on the view and takes its tap
		assertTrue(GameHost.inView(goods.buyButtons[2]));
		host.tap(goods.buyButtons[2]);
		assertTrue(host.until(() -> "2".equals(last(host, 601).fields.get("index")) && host.dialog() != null, 600));
		assertEquals("提示: 购买成功", host.dialogText());
		assertEquals("青锋剑图谱", GameData.getInstance().bagItems[0].getName());
		assertEquals(bagCount + 2, GameData.getInstance().bagItems.length);
		assertEquals(before - 600, GameData.getInstance().getMoney());
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(ItemShopPanel.instance, "closeView"));
		assertTrue(host.until(() -> host.dialog() == null, 600));

		// D61 secret shop (fn 11): slots from 651; buy asks for the slot's copper price, OK sends 653 with the
		// 1-based slot, the price is paid and that slot's goods come to the bag: 玄铁 (100), then slot 3's 一阶武力丹 (50)
		int money = GameData.getInstance().getMoney();
		CityScene.getInstance().openUI(11, 0, 0);
		assertTrue(host.until(() -> SecretShop.instance() != null && SecretShop.instance().shopItems != null && SecretShop.instance().shopItems[0] != null, 600));
		// its next refresh is the coming midnight: the open shop does not ask 651 again
		long asked = host.server.requests().stream().filter(r -> r.cmd == 651).count();
		host.frames(30);
		assertEquals(asked, host.server.requests().stream().filter(r -> r.cmd == 651).count());
		host.frames(5);
		Widget buy = (Widget) GameHost.field(SecretShop.instance(), "buyButton");
		// its left end: the refresh toggle lies over its right part
		host.tap(buy.getX() + 20, buy.getY() + buy.getHeight2() / 2);
		assertEquals("提示: 购买需要<img>/ui/menu_icon_yl.png</>100铜钱|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(653) && host.dialog() != null, 600));
		assertEquals("1", last(host, 653).fields.get("item"));
		assertEquals("提示: 购买成功", host.dialogText());
		assertEquals("玄铁", GameData.getInstance().bagItems[0].getName());
		assertEquals(money - 100, GameData.getInstance().getMoney());
		host.tapDialog("okButton");
		int[] slot3 = ((int[][]) GameHost.field(SecretShop.instance(), "slotBounds"))[2];
		host.tap((slot3[0] + slot3[1]) / 2, (slot3[2] + slot3[3]) / 2);
		host.frames(3);
		host.tap(buy.getX() + 20, buy.getY() + buy.getHeight2() / 2);
		assertEquals("提示: 购买需要<img>/ui/menu_icon_yl.png</>50铜钱|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> "3".equals(last(host, 653).fields.get("item")) && host.dialog() != null, 600));
		assertEquals("提示: 购买成功", host.dialogText());
		assertEquals("一阶武力丹", GameData.getInstance().bagItems[0].getName());
		assertEquals(money - 150, GameData.getInstance().getMoney());
		host.tapDialog("okButton");
		// a refresh-list row whose icon is an animation (.av) draws it unmirrored
		InventoryItem animated = new InventoryItem(2, 1, 1);
		animated.setIcon("/ui/menu_iconfr02.av");
		ShopItemView row = new ShopItemView(SecretShop.instance(), host.controller.get(), animated);
		CityScene.frameCounter = 0;
		row.draw(host.gl);
		assertEquals(false, GameHost.field(row.animation, "flipX"));
		host.tap((Widget) GameHost.field(SecretShop.instance(), "closeButton"));
		assertTrue(host.until(() -> host.dialog() == null, 600));

		// D63 money tree (fn 44): shaking asks for the gold, OK sends 337 and adds the copper
		int copper = GameData.getInstance().getMoney();
		CityScene.getInstance().openUI(44, 0, 0);
		BuyMoneyMenu tree = BuyMoneyMenu.getInstance();
		assertTrue(host.until(() -> tree.shakeButton != null && tree.shakeButton.getX() > 0, 600));
		host.frames(3);
		host.tap(tree.shakeButton);
		assertTrue(host.dialogText().startsWith("摇钱树: 使用"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(337) && GameData.getInstance().getMoney() > copper, 600));
		host.tap((Widget) GameHost.field(tree, "closeButton"));
		assertTrue(host.until(() -> CityScene.getInstance().state == 0, 600));

		// D68 welfare (fn 26): the first login day's reward is claimable; its button sends 329 and pays it
		CityScene.getInstance().openUI(26, 0, 0);
		assertTrue(host.until(() -> GameHost.field(RewardPanel.peekInstance(), "claimButtons") != null, 600));
		host.frames(3);
		Button2[] claims = (Button2[]) GameHost.field(RewardPanel.peekInstance(), "claimButtons");
		host.tap(claims[0]);
		assertTrue(host.until(() -> host.sent(329) && host.dialog() != null, 600));
		assertEquals("福利: 铜钱 +1000", host.dialogText());
		host.tapDialog("okButton");
		// the challenge tab: the 206 answer names no challenge progress, so each level challenge counts the first one's
		// target (10) as reached: 初出茅庐 (level 10) is claimable and sorted first; its 领取 sends 331, whose reply pays
		RewardPanel rewards = RewardPanel.peekInstance();
		host.tap((Widget) GameHost.field(rewards, "challengeRewardButton"));
		assertTrue(host.until(() -> rewards.challengePager != null && rewards.challengePager.getChildCount() > 0, 100));
		host.frames(3);
		host.tap((Widget) GameHost.field(rewards.challengePager.getChildren().get(0), "buttonOne"));
		assertTrue(host.until(() -> host.sent(331) && host.dialog() != null, 600));
		assertEquals("1", last(host, 331).fields.get("id"));
		assertEquals("福利: 铜钱 +1000", host.dialogText());
		assertEquals(2, LiveAndChallengeData.getChallengeState(1));
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(RewardPanel.peekInstance(), "backButton"));
		assertTrue(host.until(() -> CityScene.getInstance().state == 0, 600));

		// D66 gift code (fn 69): the typed code goes out with 513, and that code's gift comes to the bag:
		// XMGIFT a 新手礼包, then XMBONUS five 升阶石
		String[][] codes = {{"XMGIFT", "新手礼包", "1"}, {"XMBONUS", "升阶石", "5"}};
		for (String[] code : codes)
		{
			HelpMenuViewTest.enterFromHub(host, 76, 69);
			GiftBagUI gift = GiftBagUI.getInstance();
			assertTrue(host.until(() -> gift.codeInput != null && gift.codeInput.getX() > 0, 600));
			host.tap(gift.codeInput);
			host.type(code[0]);
			host.tap((Widget) GameHost.field(gift, "claimButton"));
			assertTrue(host.until(() -> last(host, 513) != null && code[0].equals(last(host, 513).fields.get("code")) && host.dialog() != null, 600));
			assertTrue(host.dialogText().startsWith("领取礼包: "));
			assertEquals(code[1], GameData.getInstance().bagItems[0].getName());
			assertEquals(Integer.parseInt(code[2]), GameData.getInstance().bagItems[0].getCount());
			host.tapDialog("okButton");
		}

		// D65 VIP top-up (fn 45). Its screen draws nothing here: VipPayView's background and button textures
		// have empty paths in the code. Its purchase goes to the payment stand-in, which leaves it unpaid,
		// and the order query (2701) answers unpaid: no gold, no VIP level.
		int coin = GameData.getInstance().getGoldHammer();
		int vip = GameData.getInstance().vipLevel;
		VipPayView pay = VipPayView.obtainInstance(host.controller.get());
		VipPayView.payTab = 1;
		pay.sendPayment(GameData.sessionKey, "金锭", "金锭", 1, 10, VipPayView.payTab);
		host.frames(5);
		assertEquals(-1, VipPayView.payResult);
		assertEquals(null, VipPayView.payPushData);
		pay.queryOrder("ORDER1");
		assertTrue(host.until(() -> "提示: 订单未支付".equals(host.dialogText()), 600));
		assertEquals("ORDER1", last(host, 2701).fields.get("payParam"));
		assertEquals(coin, GameData.getInstance().getGoldHammer());
		assertEquals(vip, GameData.getInstance().vipLevel);
		host.stop();
	}
}
