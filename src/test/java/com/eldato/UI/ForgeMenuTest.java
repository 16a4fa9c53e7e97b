package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.Partner2;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs C47, C48 on the shipped bag: forging from the bag (505) and from the hero menu (301), and pill refining (507),
 * refused while the 玄铁 lie in the warehouse (514).
 */
@RunWith(RobolectricTestRunner.class)
public class ForgeMenuTest
{
	/** Taps the bag's (or, on its warehouse tab, the warehouse's) cell of goods index k. */
	static void tapCell(GameHost host, BagScreen bag, int k)
	{
		ItemList list = (ItemList) GameHost.field(bag, BagScreen.tab == 2 ? "warehouseList" : "bagList");
		Widget row = list.getChild(k / bag.cols);
		int cell = (Integer) GameHost.field(row, BagScreen.tab == 2 ? "cellWidth" : "cellSize");
		host.tap(row.getX() + cell * (k % bag.cols) + cell / 2, row.getY() + row.getHeight2() / 2);
	}

	/** The bag's 装备 on the piece of that name opens the hero menu on it; its 装备 puts it on the hero's slot (506). */
	static Equip wear(GameHost host, BagScreen bag, Partner2 hero, String name, int slot)
	{
		int k = -1;
		for (int i = 0; i < bag.bagItems.length; i++)
		{
			k = name.equals(bag.bagItems[i].getName()) ? i : k;
		}
		tapCell(host, bag, k);
		Widget wear = (Widget) GameHost.field(bag, "equipButton");
		assertTrue(host.until(() -> name.equals(bag.bagItems[bag.selIndex].getName()) && wear.isShown(), 30));
		Equip piece = (Equip) bag.bagItems[bag.selIndex];
		HeroTrainingTest.tapUntil(host, wear, () -> HeroMenu.getInstance() != null && HeroMenu.getInstance().selectedEquip == piece);
		host.frames(20);
		HeroTrainingTest.tapUntil(host, HeroMenu.getInstance().equipButton, () -> hero.equips[slot] == piece);
		HeroTrainingTest.closeMessage(host);
		return piece;
	}

	/** The 丹方's 使用 opens the refining dialog; returns its 炼制 once shown. */
	static Widget openRefine(GameHost host, BagScreen bag)
	{
		int recipe = -1;
		for (int i = 0; i < bag.bagItems.length; i++)
		{
			recipe = bag.bagItems[i].getType() == 4 ? i : recipe;
		}
		tapCell(host, bag, recipe);
		Widget use = (Widget) GameHost.field(bag, "forgeButton");
		assertTrue(host.until(() -> bag.selIndex >= 0 && bag.bagItems[bag.selIndex].getType() == 4 && use.isShown(), 30));
		assertEquals("使用", ((Button2) use).getText());
		HeroTrainingTest.tapUntil(host, use, () -> RefineDialog.instance != null && FunctionMenu.sceneId == 16);
		Widget refineButton = (Widget) GameHost.field(RefineDialog.instance, "refineButton");
		assertTrue(host.until(() -> refineButton.getY() > 0, 30));
		// The product's description is drawn under its name.
		TextLabel desc = (TextLabel) GameHost.field(RefineDialog.instance, "descPanel");
		assertNotNull(desc);
		assertEquals("服用后武力提升10点。", GameHost.field(desc, "text"));
		return refineButton;
	}

	/** Moves every 玄铁 stack of the open tab to the other by its button (入库 or 取出, 514); returns how many. */
	static int moveIron(GameHost host, BagScreen bag, String button, String done)
	{
		Widget move = (Widget) GameHost.field(bag, button);
		for (int moved = 0;; moved++)
		{
			GoodsItem[] items = BagScreen.tab == 2 ? bag.warehouseItems : bag.bagItems;
			int k = -1;
			for (int i = 0; items != null && i < items.length; i++)
			{
				k = items[i].getType() == 2 && items[i].getNum() == 1 ? i : k;
			}
			if (k < 0)
			{
				return moved;
			}
			tapCell(host, bag, k);
			int at = k;
			assertTrue(host.until(() -> bag.selIndex == at && move.isShown(), 30));
			HeroTrainingTest.tapUntil(host, move, () -> host.dialog() != null);
			assertEquals("提示: " + done, host.dialogText());
			HeroTrainingTest.closeMessage(host);
		}
	}

	@Test
	public void forgeTwiceAndRefineOnTheShippedBag() throws Exception
	{
		GameHost host = HeroMenuTest.start();
		Partner2 hero = GameData.getInstance().roles[GameData.roleIndex];

		// C47: the bag's 铸造 on 青锋剑 opens the forge; its 铸造 turns the sword into 紫电剑 (505), using up its 图谱 and
		// two 玄铁.
		HeroTrainingTest.tapIcon(host, 2);
		BagScreen bag = BagScreen.getInstance();
		assertTrue(host.until(() -> bag.bagItems != null && bag.bagItems.length == 14, 100));
		Equip sword = (Equip) bag.bagItems[bag.selIndex];
		assertEquals("青锋剑", sword.getName());
		Widget bagForge = (Widget) GameHost.field(bag, "forgeButton");
		assertTrue(host.until(() -> bagForge.isShown(), 30));
		HeroTrainingTest.tapUntil(host, bagForge, () -> ForgeMenu.instance != null && FunctionMenu.sceneId == 14);
		ForgeMenu forge = ForgeMenu.instance;
		assertSame(sword, forge.sourceEquip);
		Widget forgeButton = (Widget) GameHost.field(forge, "forgeButton");
		assertTrue(host.until(() -> forgeButton.getY() > 0, 30));
		// A refused forge leaves the sword as it was and the forge open.
		host.server.answerFirst(505, 0, "铸造失败");
		HeroTrainingTest.tapUntil(host, forgeButton, () -> host.sent(505) && !forge.requestPending);
		assertEquals("青锋剑", sword.getName());
		assertEquals(1, InventoryItem.totalAmount(1, 1));
		assertSame(forge, ForgeMenu.instance);
		assertEquals(14, FunctionMenu.sceneId);
		HeroTrainingTest.tapUntil(host, forgeButton, () -> host.server.requests().stream().filter(r -> r.cmd == 505).count() == 2);
		assertEquals("70001", RoleReplies.last(host, 505).fields.get("equipId"));
		assertEquals("0", RoleReplies.last(host, 505).fields.get("foundryType"));
		assertTrue(host.until(() -> FunctionMenu.sceneId == 2, 300));
		assertEquals("紫电剑", sword.getName());
		assertEquals(0, InventoryItem.totalAmount(1, 1));
		assertEquals(4, InventoryItem.totalAmount(2, 1));
		assertTrue(host.until(() -> host.dialog() != null, 30));
		assertEquals("提示: 恭喜您，成功铸造一件 紫电剑 ！", host.dialogText());
		HeroTrainingTest.closeMessage(host);

		// The warehouse's goods are not the bag's. Both 玄铁 stacks stored (入库), 炼制 is refused for want of
		// them and sends nothing; closed, the bag's 转到仓库 shows them and 取出 brings both back.
		assertEquals(2, moveIron(host, bag, "storeButton", "入库成功!"));
		HeroTrainingTest.tapUntil(host, openRefine(host, bag), () -> host.dialog() != null);
		assertEquals("炼丹: 背包中缺少炼制二阶武力丹所需材料", host.dialogText());
		assertFalse(host.sent(507));
		HeroTrainingTest.closeMessage(host);
		HeroTrainingTest.tapUntil(host, (Widget) GameHost.field(RefineDialog.instance, "closeButton"), () -> FunctionMenu.sceneId == 2);
		HeroTrainingTest.tapUntil(host, bag.switchTabButton, () -> BagScreen.tab == 2);
		assertEquals(2, moveIron(host, bag, "takeOutButton", "取出成功!"));
		HeroTrainingTest.tapUntil(host, bag.switchTabButton, () -> BagScreen.tab == 1);

		// C48: the 丹方's 使用 opens the refining dialog; 炼制 spends one 玄铁 for a 二阶武力丹 (507).
		HeroTrainingTest.tapUntil(host, openRefine(host, bag), () -> host.sent(507));
		assertEquals("82003", RoleReplies.last(host, 507).fields.get("scrollNum"));
		assertEquals("0", RoleReplies.last(host, 507).fields.get("mode"));
		assertTrue(host.until(() -> FunctionMenu.sceneId == 2, 300));
		assertEquals(3, InventoryItem.totalAmount(3, 2));
		assertEquals(3, InventoryItem.totalAmount(2, 1));
		assertEquals(1, InventoryItem.totalAmount(4, 2));
		assertTrue(host.until(() -> host.dialog() != null, 30));
		assertEquals("提示: 恭喜您，炼成二阶武力丹1枚", host.dialogText());
		HeroTrainingTest.closeMessage(host);

		// C47 on a worn piece: the bag's 装备 puts 青云冠 on the hero (506); the hero menu's 铸造 on it forges 紫云冠 (301).
		Equip helmet = wear(host, bag, hero, "青云冠", 1);
		HeroMenu menu = HeroMenu.getInstance();
		assertTrue(host.until(() -> menu.mode == 2 && menu.selectedEquip == helmet && menu.forgeButton.isShown(), 60));
		HeroTrainingTest.tapUntil(host, menu.forgeButton, () -> ForgeMenu.instance != null && FunctionMenu.sceneId == 14);
		ForgeMenu forge2 = ForgeMenu.instance;
		assertSame(helmet, forge2.sourceEquip);
		Widget forgeButton2 = (Widget) GameHost.field(forge2, "forgeButton");
		assertTrue(host.until(() -> forgeButton2.getY() > 0 && "紫云冠".equals(forge2.newEquip.getName()), 30));
		HeroTrainingTest.tapUntil(host, forgeButton2, () -> host.sent(301));
		assertTrue(host.until(() -> FunctionMenu.sceneId == 1, 300));
		assertEquals("0", RoleReplies.last(host, 301).fields.get("roleId"));
		assertEquals("1", RoleReplies.last(host, 301).fields.get("slot"));
		assertEquals("紫云冠", hero.equips[1].getName());
		assertEquals(0, InventoryItem.totalAmount(1, 2));
		assertEquals(1, InventoryItem.totalAmount(2, 1));
		host.stop();
	}
}
