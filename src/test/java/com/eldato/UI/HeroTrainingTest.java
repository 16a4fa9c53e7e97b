package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.GlDrawer;

import host.GameHost;
import host.RoleReplies;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs C43-C45 in the hero menu (人物): training (309 + 310 keep, 303 strong), a pill taken from the bag (509), then on
 * a partner: experience from the pool (403), inheritance to the other partner (405) and dismissal (402).
 */
@RunWith(RobolectricTestRunner.class)
public class HeroTrainingTest
{
	/** Taps w until the condition holds (a tap right after a closed message is lost, see BagScreenTest). */
	static void tapUntil(GameHost host, Widget w, BooleanSupplier done)
	{
		for (int i = 0; i < 3 && !done.getAsBoolean(); i++)
		{
			host.tap(w);
			host.until(done, 60);
		}
		assertTrue(RoleReplies.why(host, w), done.getAsBoolean());
	}

	/** Taps the unfolded city menu's icon of this function, as a player does. */
	static void tapIcon(GameHost host, int fid)
	{
		for (IconButton b : com.eldato.XianMo_OL.CityScene.getInstance().awardsD)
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

	/** Closes the message on top, if any (a floating message fades by itself). */
	static void closeMessage(GameHost host)
	{
		host.frames(2);
		if (host.dialog() != null && GameHost.field(host.dialog(), "okButton") != null)
		{
			host.tapDialog("okButton");
		}
		assertTrue(host.until(() -> host.dialog() == null, 400));
	}

	/** A finger drawn from (x, y) dx pixels sideways, as a swipe. */
	static void swipe(GameHost host, int x, int y, int dx)
	{
		long t = SystemClock.uptimeMillis();
		float sx = GlDrawer.getScaleX();
		float sy = GlDrawer.getScaleY();
		host.view().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * sx, y * sy, 0));
		host.frames(1);
		host.view().onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x + dx / 2) * sx, y * sy, 0));
		host.frames(1);
		host.view().onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, (x + dx) * sx, y * sy, 0));
		host.frames(2);
	}

	@Test
	public void trainingPillsAndPartners() throws Exception
	{
		// The shipped role: level 10, the partners 云裳 and 玄清, an exp pool, the bag's 一阶/二阶武力丹.
		GameHost host = HeroMenuTest.start();
		assertEquals(3, GameData.getInstance().roles.length);
		Partner2 hero = GameData.getInstance().roles[GameData.roleIndex];

		tapIcon(host, 1);
		HeroMenu menu = HeroMenu.getInstance();
		assertNotNull(menu);
		assertTrue(host.until(() -> menu.currentRole == hero && ((Widget) GameHost.field(menu, "trainButton")).getY() > 0, 100));

		// C43: 培养 opens the training page; 普通培养 draws random gains (309) for copper, 保存 keeps them (310).
		tapUntil(host, (Widget) GameHost.field(menu, "trainButton"), () -> menu.mode == 3);
		host.frames(3);
		int force = hero.getTrainValue(1);
		tapUntil(host, menu.normalTrainButton, () -> hero.trainState == 1);
		assertEquals("0", RoleReplies.last(host, 309).fields.get("roleId"));
		assertEquals("0", RoleReplies.last(host, 309).fields.get("method"));
		assertEquals(300000 - 3200, GameData.getInstance().getMoney());
		assertEquals("保存", menu.normalTrainButton.getText());
		tapUntil(host, menu.normalTrainButton, () -> hero.trainState == 0 && host.sent(310));
		assertEquals("1", RoleReplies.last(host, 310).fields.get("type"));
		assertEquals(force + 3, hero.getTrainValue(1));
		// 强力培养 asks first, then trains at once for 10 gold (303); a refused reply changes nothing and frees the menu.
		int gold = GameData.getInstance().getGoldHammer();
		host.server.answerFirst(303, 0, "金锭不足");
		tapUntil(host, menu.strongTrainButton, () -> host.dialog() != null);
		assertTrue(host.dialogText(), host.dialogText().startsWith("强力培养"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(303) && !menu.requesting, 300));
		assertEquals(0, hero.strongTrainCount);
		assertEquals(gold, GameData.getInstance().getGoldHammer());
		assertEquals(force + 3, hero.getTrainValue(1));
		closeMessage(host);
		tapUntil(host, menu.strongTrainButton, () -> host.dialog() != null);
		host.tapDialog("okButton");
		assertTrue(host.until(() -> hero.strongTrainCount == 1, 300));
		assertEquals("1", RoleReplies.last(host, 303).fields.get("method"));
		assertEquals(gold - 10, GameData.getInstance().getGoldHammer());
		assertEquals(force + 5, hero.getTrainValue(1));

		// C44: 丹药 shows the pill page; the 二阶武力丹 held in the bag is taken (509).
		tapUntil(host, (Widget) GameHost.field(menu, "pillButton"), () -> menu.mode == 4);
		assertTrue(host.until(() -> menu.pillRects != null && menu.pillRects[1][2] > 0 && menu.pillRects[2][2] > 0, 100));
		int[] r = menu.pillRects[1];
		host.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
		assertTrue(host.until(() -> host.dialog() != null, 30));
		assertTrue(host.dialogText(), host.dialogText().startsWith("服用丹药"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> hero.strengthBonuses[1] == 1, 300));
		assertEquals("81001", RoleReplies.last(host, 509).fields.get("pillId"));
		assertEquals("0", RoleReplies.last(host, 509).fields.get("roleId"));
		assertTrue(host.until(() -> host.dialog() != null, 30));
		assertEquals("提示: 成功提升武力10", host.dialogText());
		assertEquals(1, com.eldato.XianMo_OL.InventoryItem.findItemById(81001).getCount());
		closeMessage(host);
		// The second pill, 三阶武力丹, from the next slot.
		int[] r2 = menu.pillRects[2];
		host.tap(r2[0] + r2[2] / 2, r2[1] + r2[3] / 2);
		assertTrue(host.until(() -> host.dialog() != null, 30));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> hero.strengthBonuses[2] == 1, 300));
		assertEquals("81002", RoleReplies.last(host, 509).fields.get("pillId"));
		assertEquals(1, com.eldato.XianMo_OL.InventoryItem.findItemById(81002).getCount());
		closeMessage(host);

		// The leader cannot pass on inheritance: 传承 answers so and the page stays.
		tapUntil(host, menu.inheritButton, () -> host.dialog() != null);
		assertEquals("提示: 主角不能传承！", host.dialogText());
		assertEquals(4, menu.mode);
		closeMessage(host);

		// C45: a swipe on the figure moves to the partner 云裳; 升级 gives her the pool's experience for one level (403).
		Partner2 yun = GameData.getInstance().roles[1];
		assertEquals("云裳", yun.name);
		int[] rp = (int[]) GameHost.field(menu, "rolePanelRect");
		swipe(host, rp[0] + rp[2] / 2 + 20, rp[1] + rp[3] / 2, -40);
		assertTrue(host.until(() -> menu.currentRole == yun && !menu.inputLocked, 100));
		tapUntil(host, (Widget) GameHost.field(menu, "trainButton"), () -> menu.mode == 3);
		host.frames(3);
		tapUntil(host, (Widget) GameHost.field(menu, "levelUpButton"), () -> yun.getLevel() == 2);
		assertEquals("2001", RoleReplies.last(host, 403).fields.get("roleId"));
		assertEquals("100", RoleReplies.last(host, 403).fields.get("exp"));
		assertEquals(20000 - 100, GameData.getInstance().getExpPool());
		assertTrue(host.until(() -> host.dialog() != null, 30));
		assertEquals("提示: 云裳等级提升1级", host.dialogText());
		closeMessage(host);

		// 传承: the empty head slot lists 玄清, who is chosen; 确定 asks, then passes half of 云裳's training on (405).
		Partner2 xuan = GameData.getInstance().roles[2];
		tapUntil(host, menu.inheritButton, () -> menu.mode == 5);
		assertTrue(host.until(() -> GameHost.field(menu, "inheritSlotRect") != null, 30));
		int[] slot = (int[]) GameHost.field(menu, "inheritSlotRect");
		host.tap(slot[0] + slot[2] / 2, slot[1] + slot[3] / 2);
		assertTrue(host.until(() -> menu.inheritPanelOpen, 10));
		assertSame(xuan, menu.inheritRoles[0]);
		host.frames(10);
		ScrollPanelItem[] heads = (ScrollPanelItem[]) GameHost.field(menu, "inheritItemViews");
		host.tap(heads[0].button);
		assertTrue(host.until(() -> menu.inheritCandidate == xuan, 100));
		assertEquals(3 * 2500, menu.inheritCost);
		long money = GameData.getInstance().getMoney();
		tapUntil(host, menu.confirmButton, () -> host.dialog() != null);
		assertTrue(host.dialogText(), host.dialogText().startsWith("传承"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> yun.inherited, 300));
		assertEquals("2001", RoleReplies.last(host, 405).fields.get("fromId"));
		assertEquals("2002", RoleReplies.last(host, 405).fields.get("toId"));
		assertEquals("0", RoleReplies.last(host, 405).fields.get("type"));
		assertEquals(10, xuan.getTrainValue(1));
		assertTrue(xuan.receivedInherit);
		assertEquals(money - 7500, GameData.getInstance().getMoney());
		assertTrue(host.until(() -> host.dialog() != null, 30));
		assertEquals("提示: 传承成功！", host.dialogText());
		closeMessage(host);

		// 离队: the leave button asks, the partner leaves and her experience goes to the pool (402).
		tapUntil(host, (Widget) GameHost.field(menu, "leaveButton"), () -> host.dialog() != null);
		assertTrue(host.dialogText(), host.dialogText().startsWith("离队"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> GameData.getInstance().roles.length == 2, 300));
		assertEquals("2001", RoleReplies.last(host, 402).fields.get("roleId"));
		assertTrue(host.until(() -> host.dialog() != null, 30));
		assertEquals("提示: 云裳已离队，经验池增加100经验！", host.dialogText());
		assertEquals(20000, GameData.getInstance().getExpPool());
		closeMessage(host);
		host.stop();
	}
}
