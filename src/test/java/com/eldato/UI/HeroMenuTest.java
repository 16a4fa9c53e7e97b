package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.Partner2;

import host.GameHost;
import server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs C41-C42: the hero menu opened from the city's 人物 icon, then a sword from the bag worn by the hero, boots and
 * a belt bought for the empty slots and worn (603), and a pill scroll ordered from the city shop (604) and refined (507).
 */
@RunWith(RobolectricTestRunner.class)
public class HeroMenuTest
{
	/** Logs in with the shipped role and bag and unfolds the city's function menu; the start of the heroes' tests. */
	static GameHost start() throws Exception
	{
		return start(new GameHost());
	}

	/** The same start on a host whose answers a test has already set. */
	static GameHost start(GameHost host) throws Exception
	{
		host.toLoginPanel();
		host.login("guest1", "123456");
		host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500);
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		host.frames(20);
		host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "collapsedMenu"));
		assertTrue(host.until(() -> CityScene.getInstance().awardsD[0].drawY > 0
				&& GameHost.field(FunctionMenu.getInstance(), "scrollOffset").equals(0), 200));
		return host;
	}

	/** Taps the unfolded menu's icon of this function, as a player does. */
	static void tapIcon(GameHost host, int fid)
	{
		for (IconButton b : CityScene.getInstance().awardsD)
		{
			if (b.id == fid)
			{
				host.tap((Widget) GameHost.field(b, "iconWidget"));
				host.frames(10);
				return;
			}
		}
		throw new AssertionError("no icon " + fid);
	}

	/** The last request of this cmd the game sent. */
	/** The empty slot offers the shop's piece of that name; 购买 sends 603 with its shop index (the slot's) and wears it. */
	private static void buy(GameHost host, HeroMenu menu, Partner2 hero, int slot, String name)
	{
		int[] rect = ((int[][]) GameHost.field(menu, "slotRects"))[slot];
		host.tap(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
		host.frames(5);
		assertEquals(name, ((Equip) GameHost.field(menu, "placeholderEquip")).getName());
		host.tap((Widget) GameHost.field(menu, "buyButton"));
		assertTrue(host.dialogText(), host.until(() -> hero.equips[slot] != null, 300));
		assertEquals(String.valueOf(slot), last(host, 603).fields.get("index"));
	}

	static StandInServer.Request last(GameHost host, int cmd)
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
	public void heroMenuShowsTheHeroAndWearsASwordFromTheBag() throws Exception
	{
		GameHost host = start();
		Partner2 hero = GameData.getInstance().roles[GameData.roleIndex];
		Equip sword = Equip.findEquipByUid(70001);
		assertEquals("青锋剑", sword.getName());

		tapIcon(host, 1);
		assertEquals(1, FunctionMenu.sceneId);
		HeroMenu menu = HeroMenu.getInstance();
		assertNotNull(menu);
		assertSame(hero, menu.currentRole);

		// The bag's 装备 opens the hero's equipment page with the sword chosen; its 装备 button wears it.
		HeroMenu.openWithEquip(sword, hero);
		host.frames(20);
		menu = HeroMenu.getInstance();
		assertSame(sword, menu.selectedEquip);
		host.tap(menu.equipButton);
		assertTrue(host.until(() -> hero.equips[0] == sword, 300));
		StandInServer.Request wear = last(host, 506);
		assertEquals("0", wear.fields.get("roleId"));
		assertEquals("70001", wear.fields.get("equipId"));

		// C42 an empty slot (the boots') offers the shop's boots (青云靴): 购买 sends 603 with its shop index and wears them,
		// paid in copper as the panel asks
		int copperBefore = GameData.getInstance().getMoney();
		buy(host, menu, hero, 4, "青云靴");
		assertEquals("提示: 购买并穿戴成功！", host.dialogText());
		assertEquals(copperBefore - ((Equip) GameHost.field(menu, "placeholderEquip")).getPrice(), GameData.getInstance().getMoney());
		assertTrue(host.until(() -> host.dialog() == null, 300));
		// a second piece (the belt, shop index 3) bought the same way is a piece of its own
		buy(host, menu, hero, 3, "青云带");
		assertTrue(hero.equips[3].getId() != hero.equips[4].getId());
		assertTrue(host.until(() -> host.dialog() == null, 300));

		// 604: with no 一阶武力丹 nor its scroll in the bag, the first pill's icon offers the city shop's scroll at its item.txt price
		int copper = GameData.getInstance().getMoney();
		host.tap((Widget) GameHost.field(menu, "pillButton"));
		host.frames(5);
		host.tap(menu.iconRects[0][0] + 5, menu.iconRects[0][1] + 5);
		assertEquals("购买丹药卷轴: 购买一阶武力丹丹方|将消耗<img>/ui/menu_icon_yl.png</>500|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(604) && host.dialog() != null, 300));
		assertEquals("0", last(host, 604).fields.get("index"));
		assertEquals(copper - 500, GameData.getInstance().getMoney());
		// the bought scroll opens its refining: 炼制 (507 with the scroll) makes its 一阶武力丹 from one 玄铁
		HeroTrainingTest.closeMessage(host);
		assertTrue(host.until(() -> FunctionMenu.sceneId == 16 && GameHost.field(RefineDialog.instance, "refineButton") != null, 100));
		Widget refineButton = (Widget) GameHost.field(RefineDialog.instance, "refineButton");
		assertTrue(host.until(() -> refineButton.getY() > 0, 30));
		HeroTrainingTest.tapUntil(host, refineButton, () -> host.sent(507));
		assertEquals("90002", last(host, 507).fields.get("scrollNum"));
		assertTrue(host.until(() -> host.dialog() != null, 300));
		assertEquals("提示: 恭喜您，炼成一阶武力丹1枚", host.dialogText());
		assertEquals(1, InventoryItem.totalAmount(3, 1));
		assertEquals(0, InventoryItem.totalAmount(4, 1));
		assertEquals(5, InventoryItem.totalAmount(2, 1));
		host.stop();
	}
}
