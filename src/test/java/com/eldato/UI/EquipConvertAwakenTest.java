/*
 * Drives one started host through two equipment jobs in order, sharing the same GameData, bag and
 * hero. A conversion panel turns the bag's equipment with uid 70002 into another item, checked by
 * its new name, the 512 request fields and a gold drop of 50. The hero then wears the bag's 玄武甲,
 * and the awakening panel awakens that same Equip object. The awakening checks the 308 request,
 * the renamed armour and that both material stacks are used up. Each panel is closed back to scene
 * 0 before the next icon is tapped.
 */
package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.Partner2;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs C50, C51 on the shipped role and bag: conversion (512) of the bag's 青云冠, and awakening (308) of the bag's
 * 玄武甲 once the hero wears it (one test per class, the host starts once).
 */
@RunWith(RobolectricTestRunner.class)
public class EquipConvertAwakenTest
{
	@Test
	public void convertAndAwaken() throws Exception
	{
		// The role is read once so ForgeMenuTest.wear can put the armour on this same hero later.
		GameHost host = HeroMenuTest.start();
		Partner2 hero = GameData.getInstance().roles[GameData.roleIndex];

		// C50: the city's 装备转换 lists the bag's 青云冠 and 青锋剑; 青云冠 becomes 青云甲, paid for with gold (512).
		assertEquals("青云冠", Equip.findEquipByUid(70002).getName());
		HeroTrainingTest.tapIcon(host, 65);
		assertEquals(65, FunctionMenu.sceneId);
		EquipConvertPanel convert = EquipConvertPanel.peekInstance();
		assertNotNull(convert);
		ItemList sources = (ItemList) GameHost.field(convert, "equipListView");
		// Waiting for getY() > 0 makes sure the first row has been laid out, so the tap lands on
		// it rather than on an unplaced widget.
		assertTrue(host.until(() -> GameHost.field(convert, "convertibleEquips") != null && sources.getChildCount() == 2 && sources.getChild(0).getY() > 0, 60));
		host.tap(sources.getChild(0));
		assertTrue(host.until(() -> convert.selectedItem != null && convert.selectedItem.dstList != null
				&& convert.selectedItem.dstList.getChildCount() == 2 && convert.selectedItem.dstList.getChild(0).getY() > 0, 60));
		assertEquals("青云冠", convert.selectedItem.srcEquip.getName());
		// The second target entry is picked; the request below carries qualityIndex "2" for this
		// choice.
		host.tap(convert.selectedItem.dstList.getChild(1));
		assertTrue(host.until(() -> convert.selectedItem.dstItem != null, 30));
		assertEquals("青云甲", convert.selectedItem.dstItem.equip.getName());
		Widget convertButton = (Widget) GameHost.field(convert, "convertButton");
		assertTrue(host.until(() -> convertButton.getY() > 0, 30));
		int goldBefore = GameData.getInstance().getGoldHammer();
		// tapUntil repeats the tap until a dialog shows, since a single tap may not reach the
		// panel.
		HeroTrainingTest.tapUntil(host, convertButton, () -> host.dialog() != null);
		assertTrue(host.dialogText(), host.dialogText().startsWith("装备转换"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> convert.converting, 300));
		assertEquals("70002", RoleReplies.last(host, 512).fields.get("equipId"));
		assertEquals("2", RoleReplies.last(host, 512).fields.get("qualityIndex"));
		// The same uid now resolves to the converted name, so the conversion changes the existing
		// equipment.
		assertEquals("青云甲", Equip.findEquipByUid(70002).getName());
		assertEquals(goldBefore - 50, GameData.getInstance().getGoldHammer());
		assertTrue(host.until(() -> host.dialog() != null, 30));
		assertEquals("提示: 转化成功！", host.dialogText());
		HeroTrainingTest.closeMessage(host);
		HeroTrainingTest.tapUntil(host, (Widget) GameHost.field(convert, "confirmButton"), () -> !convert.converting);
		// Returning to scene 0 first lets the next icon tap open the bag from the city.
		HeroTrainingTest.tapUntil(host, (Widget) GameHost.field(convert, "closeButton"), () -> FunctionMenu.sceneId == 0);

		// C51 first: the bag's 装备 on 玄武甲 (level 10) puts it on the hero (506); the hero menu's close goes back to the city.
		HeroTrainingTest.tapIcon(host, 2);
		BagScreen bag = BagScreen.getInstance();
		assertTrue(host.until(() -> bag.bagItems != null && bag.bagItems.length == 14, 100));
		// The returned Equip is kept so the awakening row can be checked by identity (row.equip ==
		// armour).
		Equip armour = ForgeMenuTest.wear(host, bag, hero, "玄武甲", 2);
		HeroMenu menu = HeroMenu.getInstance();
		assertEquals("70003", RoleReplies.last(host, 506).fields.get("equipId"));
		HeroTrainingTest.tapUntil(host, (Widget) GameHost.field(menu, "closeButton"), () -> HeroMenu.getInstance() == null && FunctionMenu.sceneId == 0);

		// C51: the city's 装备觉醒 shows the stage-6 page; the hero's 玄武甲 is chosen and awakened with its 升阶石 and
		// 魂石 (308).
		HeroTrainingTest.tapIcon(host, 68);
		assertEquals(68, FunctionMenu.sceneId);
		EquipAwakenPanel awaken = EquipAwakenPanel.getInstance();
		assertNotNull(awaken);
		assertTrue(host.until(() -> awaken.selectedSlot != null && GameHost.field(awaken.selectedSlot, "list") != null, 60));
		// The first row of the selected slot's list is the one that receives the chosen armour.
		EquipSlotView row = (EquipSlotView) ((ItemList) GameHost.field(awaken.selectedSlot, "list")).getChild(0);
		Widget choose = (Widget) GameHost.field(row, "selectButton");
		assertTrue(host.until(() -> choose.getY() > 0, 60));
		HeroTrainingTest.tapUntil(host, choose, () -> awaken.popupPanel != null);
		AwakenMenu popup = awaken.popupPanel;
		assertTrue(host.until(() -> GameHost.field(popup, "itemViews") != null, 30));
		host.frames(2);
		host.tap(((Widget[]) GameHost.field(popup, "itemViews"))[0]);
		// The popup closes once an item is chosen, and the row then shows that armour with a
		// placed awaken button.
		assertTrue(host.until(() -> awaken.popupPanel == null && row.equip == armour && row.awakeButton.getY() > 0, 60));
		HeroTrainingTest.tapUntil(host, row.awakeButton, () -> host.dialog() != null);
		assertTrue(host.dialogText(), host.dialogText().startsWith("装备觉醒: 觉醒玄武甲！"));
		host.tapDialog("okButton");
		// Polling isTrue() waits for the 308 answer to mark the armour as awakened.
		assertTrue(host.until(() -> armour.isTrue(), 300));
		assertEquals("0", RoleReplies.last(host, 308).fields.get("roleId"));
		assertEquals("2", RoleReplies.last(host, 308).fields.get("bodyPos"));
		assertEquals("真*玄武甲", armour.getName());
		// Both material counts reaching 0 shows the awakening consumed them.
		assertEquals(0, InventoryItem.totalAmount(2, 2));
		assertEquals(0, InventoryItem.totalAmount(2, 3));
		host.stop();
	}
}
