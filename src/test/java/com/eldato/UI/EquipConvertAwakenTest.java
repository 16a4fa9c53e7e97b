package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * Jobs C50, C51 on equipment: conversion (512) and awakening (308), for a level-20 role wearing 玄武甲 (moved out of
 * ForgeMenuTest, whose bag forging now runs on the shipped role; one test per class, the host starts once).
 */
@RunWith(RobolectricTestRunner.class)
public class EquipConvertAwakenTest
{
	/** The bag holds 青云带, 升阶石 and 魂石; the hero wears 青云冠 and 玄武甲. */
	static final String BAG = "[[{\"type\":6,\"id\":70003,\"num\":104,\"extend\":[70003,104,1,0]},"
			+ "{\"type\":2,\"id\":80014,\"num\":2,\"amount\":1},{\"type\":2,\"id\":80015,\"num\":3,\"amount\":1}],[]]";

	@Test
	public void convertAndAwaken() throws Exception
	{
		GameHost host = new GameHost();
		host.server.setAnswer(206, 1, RoleReplies.role("\"level\":10,", "\"level\":20,\"equip\":[[70002,102,1,0,1,2,3,1,1,1,0],[70004,301,1,0,1,2,3,1,1,1,0]],"));
		host.server.setAnswer(501, 1, BAG);
		HeroMenuTest.start(host);
		Partner2 hero = GameData.getInstance().roles[GameData.roleIndex];
		assertEquals("青云冠", hero.equips[1].getName());

		// C50: the city's 装备转换 lists the bag's 青云带; 青云靴 is chosen and paid for with gold (512).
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
