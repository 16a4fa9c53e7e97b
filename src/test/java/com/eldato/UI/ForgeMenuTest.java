package com.eldato.UI;

import static org.junit.Assert.assertEquals;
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
 * Jobs C47, C48, C50, C51 on equipment: forging from the bag (505) and from the hero menu (301), pill refining (507),
 * conversion (512) and awakening (308).
 */
@RunWith(RobolectricTestRunner.class)
public class ForgeMenuTest
{
	/** The bag holds 青锋剑, its 图谱, the 青云冠 图谱, four 玄铁 and a pill recipe, 青云带, 升阶石 and 魂石; the hero wears 青云冠
	 * and 玄武甲. */
	static final String BAG = "[[{\"type\":6,\"id\":70001,\"num\":101,\"extend\":[70001,101,1,0]},"
			+ "{\"type\":1,\"id\":80010,\"num\":1,\"amount\":1},{\"type\":1,\"id\":80012,\"num\":2,\"amount\":1},"
			+ "{\"type\":2,\"id\":80011,\"num\":1,\"amount\":4},{\"type\":4,\"id\":80013,\"num\":1,\"amount\":1},"
			+ "{\"type\":6,\"id\":70003,\"num\":104,\"extend\":[70003,104,1,0]},"
			+ "{\"type\":2,\"id\":80014,\"num\":2,\"amount\":1},{\"type\":2,\"id\":80015,\"num\":3,\"amount\":1}],[]]";

	/** Taps the bag's cell of goods index k. */
	static void tapCell(GameHost host, BagScreen bag, int k)
	{
		ItemList list = (ItemList) GameHost.field(bag, "bagList");
		Widget row = list.getChild(k / bag.cols);
		int cell = (Integer) GameHost.field(row, "cellSize");
		host.tap(row.getX() + cell * (k % bag.cols) + cell / 2, row.getY() + row.getHeight2() / 2);
	}

	@Test
	public void forgeRefineSoulConvertAwaken() throws Exception
	{
		GameHost host = new GameHost();
		host.server.setAnswer(206, 1, RoleReplies.role("\"level\":10,", "\"level\":20,\"equip\":[[70002,102,1,0,1,2,3,1,1,1,0],[70004,301,1,0,1,2,3,1,1,1,0]],",
				"\"money\":1000,", "\"money\":100000,"));
		host.server.setAnswer(501, 1, BAG);
		host.toLoginPanel();
		host.login("guest1", "123456");
		host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500);
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		host.frames(20);
		host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "collapsedMenu"));
		assertTrue(host.until(() -> com.eldato.XianMo_OL.CityScene.getInstance().awardsD[0].drawY > 0
				&& GameHost.field(FunctionMenu.getInstance(), "scrollOffset").equals(0), 200));
		Partner2 hero = GameData.getInstance().roles[GameData.roleIndex];
		assertEquals("青云冠", hero.equips[1].getName());

		// C47: the bag's 铸造 on 青锋剑 opens the forge; its 铸造 turns the sword into 紫电剑 (505).
		HeroTrainingTest.tapIcon(host, 2);
		BagScreen bag = BagScreen.getInstance();
		assertTrue(host.until(() -> bag.bagItems != null && bag.bagItems.length == 8, 100));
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
		host.server.answerFirst(505, 1, "[{\"type\":1,\"id\":80010,\"num\":1,\"amount\":0},{\"type\":2,\"id\":80011,\"num\":1,\"amount\":2}]");
		HeroTrainingTest.tapUntil(host, forgeButton, () -> host.server.requests().stream().filter(r -> r.cmd == 505).count() == 2);
		assertEquals("70001", RoleReplies.last(host, 505).fields.get("equipId"));
		assertEquals("0", RoleReplies.last(host, 505).fields.get("foundryType"));
		assertTrue(host.until(() -> FunctionMenu.sceneId == 2, 300));
		assertEquals("紫电剑", sword.getName());
		assertEquals(0, InventoryItem.totalAmount(1, 1));
		assertEquals(2, InventoryItem.totalAmount(2, 1));
		assertTrue(host.until(() -> host.dialog() != null, 30));
		assertEquals("提示: 恭喜您，成功铸造一件 紫电剑 ！", host.dialogText());
		HeroTrainingTest.closeMessage(host);

		// C48: the pill recipe's 使用 opens the refining dialog; 炼制 spends one 玄铁 (507).
		int recipe = -1;
		for (int i = 0; i < bag.bagItems.length; i++)
		{
			recipe = bag.bagItems[i].getType() == 4 ? i : recipe;
		}
		tapCell(host, bag, recipe);
		assertTrue(host.until(() -> bag.selIndex >= 0 && bag.bagItems[bag.selIndex].getType() == 4 && bagForge.isShown(), 30));
		assertEquals("使用", ((Button2) bagForge).getText());
		HeroTrainingTest.tapUntil(host, bagForge, () -> RefineDialog.instance != null && FunctionMenu.sceneId == 16);
		RefineDialog refine = RefineDialog.instance;
		Widget refineButton = (Widget) GameHost.field(refine, "refineButton");
		assertTrue(host.until(() -> refineButton.getY() > 0, 30));
		host.server.answerFirst(507, 1, "[{\"type\":4,\"id\":80013,\"num\":1,\"amount\":0},{\"type\":2,\"id\":80011,\"num\":1,\"amount\":1},"
				+ "{\"type\":3,\"id\":80020,\"num\":1,\"amount\":1}]");
		HeroTrainingTest.tapUntil(host, refineButton, () -> host.sent(507));
		assertEquals("80013", RoleReplies.last(host, 507).fields.get("scrollNum"));
		assertEquals("0", RoleReplies.last(host, 507).fields.get("mode"));
		assertTrue(host.until(() -> FunctionMenu.sceneId == 2, 300));
		assertEquals(1, InventoryItem.totalAmount(3, 1));
		assertEquals(1, InventoryItem.totalAmount(2, 1));
		assertTrue(host.until(() -> host.dialog() != null, 30));
		assertEquals("提示: 恭喜您，炼成一阶武力丹1枚", host.dialogText());
		HeroTrainingTest.closeMessage(host);
		HeroTrainingTest.tapUntil(host, (Widget) GameHost.field(bag, "closeButton"), () -> FunctionMenu.sceneId == 0);

		// C47 on a worn piece: the hero menu's 铸造 on 青云冠; one 玄铁 is short, so 铸造 is refused and 金锭铸造 pays
		// for it (301).
		HeroTrainingTest.tapIcon(host, 1);
		HeroMenu menu = HeroMenu.getInstance();
		assertTrue(host.until(() -> menu.currentRole == hero && GameHost.field(menu, "slotRects") != null
				&& ((int[][]) GameHost.field(menu, "slotRects"))[1] != null, 100));
		int[] cap = ((int[][]) GameHost.field(menu, "slotRects"))[1];
		host.tap(cap[0] + cap[2] / 2, cap[1] + cap[3] / 2);
		assertTrue(host.until(() -> menu.mode == 2 && menu.selectedEquip == hero.equips[1] && menu.forgeButton.isShown(), 60));
		HeroTrainingTest.tapUntil(host, menu.forgeButton, () -> ForgeMenu.instance != null && FunctionMenu.sceneId == 14);
		ForgeMenu forge2 = ForgeMenu.instance;
		assertSame(hero.equips[1], forge2.sourceEquip);
		Widget forgeButton2 = (Widget) GameHost.field(forge2, "forgeButton");
		assertTrue(host.until(() -> forgeButton2.getY() > 0 && "紫云冠".equals(forge2.newEquip.getName()), 30));
		HeroTrainingTest.tapUntil(host, forgeButton2, () -> host.dialog() != null);
		assertEquals("提示: 缺少铸造 紫云冠 所需的材料", host.dialogText());
		HeroTrainingTest.closeMessage(host);
		int gold = GameData.getInstance().getGoldHammer();
		HeroTrainingTest.tapUntil(host, (Widget) GameHost.field(forge2, "goldForgeButton"), () -> host.dialog() != null);
		assertTrue(host.dialogText(), host.dialogText().startsWith("金锭铸造: 使用" + forge2.goldShortfall));
		host.server.answerFirst(301, 1, "[{\"type\":1,\"id\":80012,\"num\":2,\"amount\":0},{\"type\":2,\"id\":80011,\"num\":1,\"amount\":0}]");
		host.tapDialog("okButton");
		assertTrue(host.until(() -> FunctionMenu.sceneId == 1, 300));
		assertEquals("0", RoleReplies.last(host, 301).fields.get("roleId"));
		assertEquals("1", RoleReplies.last(host, 301).fields.get("slot"));
		assertEquals("3", RoleReplies.last(host, 301).fields.get("foundryType"));
		assertEquals("紫云冠", hero.equips[1].getName());
		assertTrue(forge2.goldShortfall > 0);
		assertEquals(gold - forge2.goldShortfall, GameData.getInstance().getGoldHammer());
		HeroTrainingTest.closeMessage(host);

		// C50: the city's 装备转换 lists the bag's 青云带; 青云靴 is chosen and paid for with gold (512).
		HeroTrainingTest.tapUntil(host, (Widget) GameHost.field(menu, "closeButton"), () -> FunctionMenu.sceneId == 0);
		Equip belt = null;
		for (GoodsItem g : GameData.getInstance().bagItems)
		{
			belt = g.getType() == 6 && "青云带".equals(g.getName()) ? (Equip) g : belt;
		}
		assertEquals("青云带", belt.getName());
		HeroTrainingTest.tapIcon(host, 65);
		assertEquals(65, FunctionMenu.sceneId);
		EquipConvertPanel convert = EquipConvertPanel.peekInstance();
		assertNotNull(convert);
		ItemList sources = (ItemList) GameHost.field(convert, "equipListView");
		assertTrue(host.until(() -> GameHost.field(convert, "convertibleEquips") != null && sources.getChildCount() == 1 && sources.getChild(0).getY() > 0, 60));
		host.tap(sources.getChild(0));
		assertTrue(host.until(() -> convert.selectedItem != null && convert.selectedItem.dstList != null
				&& convert.selectedItem.dstList.getChildCount() == 2 && convert.selectedItem.dstList.getChild(0).getY() > 0, 60));
		host.tap(convert.selectedItem.dstList.getChild(0));
		assertTrue(host.until(() -> convert.selectedItem.dstItem != null, 30));
		assertEquals("青云靴", convert.selectedItem.dstItem.equip.getName());
		Widget convertButton = (Widget) GameHost.field(convert, "convertButton");
		assertTrue(host.until(() -> convertButton.getY() > 0, 30));
		int goldBefore = GameData.getInstance().getGoldHammer();
		HeroTrainingTest.tapUntil(host, convertButton, () -> host.dialog() != null);
		assertTrue(host.dialogText(), host.dialogText().startsWith("装备转换"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> convert.converting, 300));
		assertEquals("70003", RoleReplies.last(host, 512).fields.get("equipId"));
		assertEquals("1", RoleReplies.last(host, 512).fields.get("qualityIndex"));
		Equip boots = (Equip) GameData.getInstance().bagItems[0];
		assertEquals("青云靴", boots.getName());
		assertEquals(70003, boots.getId());
		assertEquals(goldBefore - 50, GameData.getInstance().getGoldHammer());
		assertTrue(host.until(() -> host.dialog() != null, 30));
		assertEquals("提示: 转化成功！", host.dialogText());
		HeroTrainingTest.closeMessage(host);
		HeroTrainingTest.tapUntil(host, (Widget) GameHost.field(convert, "confirmButton"), () -> !convert.converting);
		HeroTrainingTest.tapUntil(host, (Widget) GameHost.field(convert, "closeButton"), () -> FunctionMenu.sceneId == 0);

		// C51: the city's 装备觉醒 shows the stage-6 page; the hero's 玄武甲 is chosen and awakened with its 升阶石 and
		// 魂石 (308).
		Equip armour = hero.equips[2];
		assertEquals("玄武甲", armour.getName());
		HeroTrainingTest.tapIcon(host, 68);
		assertEquals(68, FunctionMenu.sceneId);
		EquipAwakenPanel awaken = EquipAwakenPanel.getInstance();
		assertNotNull(awaken);
		assertTrue(host.until(() -> awaken.selectedSlot != null && GameHost.field(awaken.selectedSlot, "list") != null, 60));
		EquipSlotView row = (EquipSlotView) ((ItemList) GameHost.field(awaken.selectedSlot, "list")).getChild(0);
		Widget choose = (Widget) GameHost.field(row, "selectButton");
		assertTrue(host.until(() -> choose.getY() > 0, 60));
		HeroTrainingTest.tapUntil(host, choose, () -> awaken.popupPanel != null);
		AwakenMenu popup = awaken.popupPanel;
		assertTrue(host.until(() -> GameHost.field(popup, "itemViews") != null, 30));
		host.frames(2);
		host.tap(((Widget[]) GameHost.field(popup, "itemViews"))[0]);
		assertTrue(host.until(() -> awaken.popupPanel == null && row.equip == armour && row.awakeButton.getY() > 0, 60));
		HeroTrainingTest.tapUntil(host, row.awakeButton, () -> host.dialog() != null);
		assertTrue(host.dialogText(), host.dialogText().startsWith("装备觉醒: 觉醒玄武甲！"));
		host.server.answerFirst(308, 1, "[{\"type\":2,\"id\":80014,\"num\":2,\"amount\":0},{\"type\":2,\"id\":80015,\"num\":3,\"amount\":0}]");
		host.tapDialog("okButton");
		assertTrue(host.until(() -> armour.isTrue(), 300));
		assertEquals("0", RoleReplies.last(host, 308).fields.get("roleId"));
		assertEquals("2", RoleReplies.last(host, 308).fields.get("bodyPos"));
		assertEquals("真*玄武甲", armour.getName());
		assertEquals(0, InventoryItem.totalAmount(2, 2));
		assertEquals(0, InventoryItem.totalAmount(2, 3));
		host.stop();
	}
}
