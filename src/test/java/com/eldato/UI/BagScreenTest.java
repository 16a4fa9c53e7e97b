package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.GameData;

import host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job C46: the bag opened from the city's 背包 icon; selling the chosen (second) goods, refused once, then sold for copper; a treasure box opens, and its 全部砸宝 is paid and rolls. */
@RunWith(RobolectricTestRunner.class)
public class BagScreenTest
{
	@Test
	public void bagSellsTheChosenSwordAfterARefusal() throws Exception
	{
		GameHost host = HeroMenuTest.start();
		HeroMenuTest.tapIcon(host, 2);
		assertEquals(2, FunctionMenu.sceneId);
		BagScreen bag = BagScreen.getInstance();
		assertTrue(host.until(() -> bag.bagItems != null && bag.bagItems.length == 14, 100));
		// the second cell of the first row
		BagGridView row = (BagGridView) bag.bagList.getChildren().get(0);
		host.tap(row.getX() + row.cellSize * 3 / 2, row.getY() + row.getHeight2() / 2);
		assertEquals(1, bag.selIndex);
		String name = bag.bagItems[1].getName();
		int id = bag.bagItems[1].getId();
		Widget sell = (Widget) GameHost.field(bag, "sellButton");
		long money = GameData.getInstance().getMoney();

		host.server.answerFirst(502, 0, "该物品不能出售");
		host.tap(sell);
		assertTrue(host.dialogText().startsWith("卖出: 卖出“" + name + "”"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> "提示: 该物品不能出售".equals(host.dialogText()), 300));
		assertEquals(14, bag.bagItems.length);
		assertEquals(money, GameData.getInstance().getMoney());
		host.frames(2);
		if (host.dialog() != null)
		{
			host.tapDialog("okButton");
		}
		assertTrue(host.until(() -> host.dialog() == null, 100));

		// The first tap after the closed message does not reach the bag (see the heroes report); the player taps again.
		assertTrue(host.until(() -> {
			host.tap(sell);
			return host.dialog() != null;
		}, 3));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> bag.bagItems.length == 13, 300));
		// the sell button is not under the warehouse switch: the bag stays on its tab, the chosen goods are sold
		assertEquals(1, BagScreen.tab);
		assertEquals(String.valueOf(id), HeroMenuTest.last(host, 502).fields.get("goodsId"));
		// the equipment pays its table's sale column (150 copper for 青云冠)
		assertEquals("提示: 卖出" + name + "，获得了150铜钱", host.dialogText());
		assertEquals(money + 150, GameData.getInstance().getMoney());

		// the treasure box (青铜宝箱): 打开 sends 2556; its eight rewards are items of the tables.
		assertTrue(host.until(() -> host.dialog() == null, 100));
		int box = -1;
		for (int i = 0; i < bag.bagItems.length; i++)
		{
			box = bag.bagItems[i].getType() == 10 ? i : box;
		}
		ForgeMenuTest.tapCell(host, bag, box);
		Widget open = (Widget) GameHost.field(bag, "openButton");
		assertTrue(host.until(() -> open.isShown() && open.getX() > 0, 100));
		host.tap(open);
		assertTrue(host.until(() -> host.sent(2556) && bag.popup != null, 300));
		assertEquals("91003", HeroMenuTest.last(host, 2556).fields.get("boxId"));
		host.frames(10);
		for (Object slot : (Object[]) GameHost.field(bag.popup, "slots"))
		{
			assertTrue(GameHost.field(slot, "text") + "", !(GameHost.field(slot, "text") + "").isEmpty());
		}
		// 全部砸宝 lies on the view and asks to pay; confirmed, 2558 goes out and the roll ends on an opened slot.
		Widget all = (Widget) GameHost.field(bag.popup, "allButton");
		assertTrue(all.getX() + "," + all.getY(), GameHost.inView(all));
		host.tap(all);
		assertTrue(host.dialogText(), host.until(() -> host.dialogText() != null && host.dialogText().startsWith("砸宝: 花费"), 100));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(2558), 100));
		assertTrue(host.until(() -> (Integer) GameHost.field(bag.popup, "openedCount") > 0 && !(Boolean) GameHost.field(bag.popup, "running")
				&& !(Boolean) GameHost.field(bag.popup, "stopping"), 600));
		host.stop();
	}
}
