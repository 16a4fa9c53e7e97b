package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

import host.GameHost;
import host.RoleReplies;
import server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs C52-C54: the formation (阵法), heart-law skills (心法) and meridians (经脉) opened from the city's function menu. */
@RunWith(RobolectricTestRunner.class)
public class FormationScreenTest
{
	/** Logs in with this role snapshot and unfolds the city's function menu. */
	static GameHost start(String role) throws Exception
	{
		GameHost host = new GameHost();
		host.server.setAnswer(206, 1, role);
		return HeroMenuTest.start(host);
	}

	/** Taps the unfolded menu's icon of this function (the bottom row, the right column or the top row), as a player does. */
	static void tapIcon(GameHost host, int fid)
	{
		for (IconButton[] row : new IconButton[][] { CityScene.getInstance().awardsD, CityScene.getInstance().awardsE, CityScene.getInstance().topButtons })
		{
			for (IconButton b : row)
			{
				if (b.id == fid)
				{
					host.tap((Widget) GameHost.field(b, "iconWidget"));
					host.frames(10);
					return;
				}
			}
		}
		throw new AssertionError("no icon " + fid);
	}

	/** A finger drawn from (x, y) to (x2, y2), as a drag. */
	static void drag(GameHost host, int x, int y, int x2, int y2)
	{
		long t = android.os.SystemClock.uptimeMillis();
		host.view().onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x * com.eldato.graphics.GlDrawer.getScaleX(), y * com.eldato.graphics.GlDrawer.getScaleY(), 0));
		host.frames(1);
		for (int i = 1; i <= 4; i++)
		{
			float mx = x + (x2 - x) * i / 4f, my = y + (y2 - y) * i / 4f;
			host.view().onTouchEvent(android.view.MotionEvent.obtain(t, t + 30 * i, android.view.MotionEvent.ACTION_MOVE, mx * com.eldato.graphics.GlDrawer.getScaleX(), my * com.eldato.graphics.GlDrawer.getScaleY(), 0));
			host.frames(1);
		}
		host.view().onTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, x2 * com.eldato.graphics.GlDrawer.getScaleX(), y2 * com.eldato.graphics.GlDrawer.getScaleY(), 0));
		host.frames(2);
	}

	/** Waits until the floating message on top has faded. */
	static void closeMessage(GameHost host)
	{
		assertTrue(host.until(() -> host.dialog() == null, 500));
	}

	@Test
	public void formationSkillsAndMeridians() throws Exception
	{
		// The hero has opened every point of his first meridian (手太阴经, whose skill is 剑气纵横).
		GameHost host = start(RoleReplies.role());

		// C52: the formation screen lists the two formations; 锋矢阵 is chosen and used (1001), then upgraded (1005).
		tapIcon(host, 5);
		assertEquals(5, FunctionMenu.sceneId);
		FormationScreen fs = FormationScreen.instance;
		assertNotNull(fs);
		assertTrue(host.until(() -> fs.slotRects != null && fs.slotRects[1][1] > 0, 100));
		// On opening, a partner's card dragged from the list onto an open cell of the current 一字阵 (slot 3) places the partner there (1002).
		int card = GameData.roleIndex == 0 ? 1 : 0;
		int partner = GameData.getInstance().roles[card].getRoleId();
		int half = fs.checkImagesC[0].getWidth() / 2;
		// the drag leaves no error in the game's error log (the touch handler logs what it catches)
		java.io.File errors = new java.io.File(com.eldato.util.Tools.getBaseFile().getParent(), "logs/error" + com.eldato.util.Tools.getToday() + ".log");
		long logged = errors.length();
		drag(host, fs.cardRects[card][0] + 20, fs.cardRects[card][1] + 20, fs.gridRects[0][0] + half, fs.gridRects[0][1] + half);
		assertTrue(host.until(() -> FormationScreen.currentFormation.getSlotValue(3) == partner, 300));
		assertEquals(logged, errors.length());
		StandInServer.Request place = RoleReplies.last(host, 1002);
		assertEquals("1", place.fields.get("formation"));
		assertEquals("3", place.fields.get("pos"));
		assertEquals(String.valueOf(partner), place.fields.get("roleId"));
		host.tap(fs.slotRects[1][0] + fs.selectedBg.getWidth() / 2, fs.slotRects[1][1] + fs.selectedBg.getHeight() / 2);
		assertEquals("锋矢阵", FormationScreen.currentFormation.getName());
		assertEquals(1, fs.state);
		host.frames(2);
		host.tap((Widget) GameHost.field(fs, "useButton"));
		assertTrue(host.until(() -> FormationScreen.currentFormation.isEquipped(), 300));
		assertEquals("2", RoleReplies.last(host, 1001).fields.get("formation"));
		assertTrue(!GameData.getInstance().roles[GameData.roleIndex].formations[0].isEquipped());
		// The hero stands in 锋矢阵's first open place (slot 2); dragged to the middle cell he moves there (1003).
		int leader = GameData.getInstance().roles[GameData.roleIndex].getRoleId();
		assertEquals(leader, FormationScreen.currentFormation.getSlotValue(2));
		drag(host, fs.gridRects[1][0] + half, fs.gridRects[1][1] + half, fs.gridRects[4][0] + half, fs.gridRects[4][1] + half);
		assertTrue(host.until(() -> FormationScreen.currentFormation.getSlotValue(5) == leader, 300));
		assertEquals(-1, FormationScreen.currentFormation.getSlotValue(2));
		StandInServer.Request move = RoleReplies.last(host, 1003);
		assertEquals("2", move.fields.get("formation"));
		assertEquals("2", move.fields.get("from"));
		assertEquals("5", move.fields.get("to"));
		// A tap low on his cell, with no move in between, leaves him there and sends no move.
		host.tap(fs.gridRects[4][0] + half, fs.gridRects[4][1] + fs.checkImagesC[0].getHeight() - 15);
		assertTrue(!host.until(() -> RoleReplies.last(host, 1003) != move, 100));
		assertEquals(leader, FormationScreen.currentFormation.getSlotValue(5));
		host.tap((Widget) GameHost.field(fs, "upgradeButton"));
		assertEquals(2, fs.state);
		host.frames(2);
		long money = GameData.getInstance().getMoney();
		int see = GameData.getInstance().getReadValue();
		host.tap((Widget) GameHost.field(fs, "confirmButton"));
		assertTrue(host.until(() -> "提示: 锋矢阵 升级成功！".equals(host.dialogText()), 300));
		assertEquals(2, FormationScreen.currentFormation.getLevel());
		assertEquals("2", RoleReplies.last(host, 1005).fields.get("formation"));
		assertEquals(money - 300, GameData.getInstance().getMoney());
		assertEquals(see - 30, GameData.getInstance().getReadValue());
		closeMessage(host);
		host.tap((Widget) GameHost.field(fs, "upgradeCloseButton"));
		assertEquals(1, fs.state);
		host.tap(fs.closeButton);
		assertTrue(FormationScreen.instance == null);
		assertEquals(0, FunctionMenu.sceneId);

		// C53: the heart-law page shows the unlocked 金刚心法; its 升级 button asks the server (322) and raises it a level.
		tapIcon(host, 6);
		assertEquals(6, FunctionMenu.sceneId);
		SkillUpgradeView sv = SkillUpgradeView.instance;
		assertTrue(host.until(() -> sv.pageList != null && sv.pageList.getChildCount() > 0, 100));
		host.frames(2);
		UpgradeListView page = (UpgradeListView) sv.pageList.getChild(0);
		com.eldato.XianMo_OL.HeartLawSkill skill = page.upgradeItems[0];
		assertEquals("金刚心法", skill.getName());
		see = GameData.getInstance().getReadValue();
		// A refused reply is shown to the player and changes nothing; the next try succeeds.
		host.server.answerFirst(322, 0, "心法修炼中");
		host.tap(page.upgradeButtons[0]);
		assertTrue(host.until(() -> "提示: 心法修炼中 ！".equals(host.dialogText()), 300));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.dialog() == null, 20));
		assertEquals(0, skill.getLevel());
		assertEquals(see, GameData.getInstance().getReadValue());
		host.tap(page.upgradeButtons[0]);
		assertTrue(host.until(() -> "提示:  升 级 成 功  ！".equals(host.dialogText()), 300));
		assertEquals(1, skill.getLevel());
		assertEquals("1", RoleReplies.last(host, 322).fields.get("skillIndex"));
		assertEquals(see - 100, GameData.getInstance().getReadValue());
		closeMessage(host);
		host.tap((Widget) GameHost.field(sv, "upgradeButton"));
		assertTrue(SkillUpgradeView.instance == null);
		assertEquals(0, FunctionMenu.sceneId);

		// C54: the meridian panel opens on the next meridian (手少阴经); its 激活 button asks to confirm, the server opens
		// the point (1301) and 云门穴 is lit.
		tapIcon(host, 7);
		assertEquals(7, FunctionMenu.sceneId);
		MeridianPanel mp = MeridianPanel.instance;
		assertTrue(host.until(() -> mp.switchButton != null && mp.switchButton.getX() > 0, 100));
		com.eldato.XianMo_OL.Meridian pulse = mp.pulses[1];
		assertEquals(1, mp.pulseIndex);
		assertEquals("手少阴经", pulse.getName());
		host.tap(mp.switchButton);
		assertTrue(host.until(() -> host.dialog() != null, 20));
		assertTrue(host.dialogText(), host.dialogText().startsWith("激活穴位: 激活"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> "经脉: 手少阴经 的 云门穴 成功激活".equals(host.dialogText()), 300));
		assertEquals(1, pulse.getLevel(0));
		assertTrue(host.sent(1301));
		closeMessage(host);
		// The lit point is chosen on the ring again; its 升级 button raises it (1302) and starts the cooldown.
		int[][] ring = (int[][]) GameHost.field(mp, "pulsePoints");
		host.tap(ring[0][0], ring[0][1]);
		assertEquals(0, mp.pitchState);
		assertTrue(host.until(() -> mp.levelUpButton.isShown(), 20));
		host.tap(mp.levelUpButton);
		assertTrue(host.until(() -> "经脉: 手少阴经云门穴 升到 2 级".equals(host.dialogText()), 300));
		assertEquals("4", RoleReplies.last(host, 1302).fields.get("pulse"));
		assertEquals("1", RoleReplies.last(host, 1302).fields.get("point"));
		assertTrue(GameData.getInstance().upgradeTimer.isActive());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.dialog() == null, 20));
		// The orb opens the skill list; 启用 on the learned 剑气纵横 makes it the hero's skill (1303).
		host.tap(ring[9][0], ring[9][1]);
		assertEquals(2, mp.viewState);
		SkillEntryView learned = (SkillEntryView) ((ItemList) GameHost.field(mp, "skillList")).getChild(0);
		Widget enable = (Widget) GameHost.field(learned, "enableButton");
		assertTrue(host.until(() -> enable.isShown() && enable.getX() > 0, 20));
		host.tap(enable);
		assertTrue(host.until(() -> "切换绝招: 当前绝招已经切换为 剑气纵横".equals(host.dialogText()), 300));
		assertEquals("1", RoleReplies.last(host, 1303).fields.get("pulse"));
		assertEquals(2, GameData.getInstance().roles[GameData.roleIndex].skillNum);
		host.stop();
	}
}
