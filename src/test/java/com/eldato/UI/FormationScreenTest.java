package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

import host.GameHost;
import host.RoleReplies;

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
		// The phone lists the game's activity as the top task: floating messages are shown only then.
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = new android.content.ComponentName(org.robolectric.RuntimeEnvironment.getApplication(), com.eldato.XianMo_OL.MainActivity.class);
		android.app.ActivityManager am = (android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(am).setTasks(java.util.Collections.singletonList(task));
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

	/** Taps the unfolded menu's icon of this function (the bottom row or the right column), as a player does. */
	static void tapIcon(GameHost host, int fid)
	{
		for (IconButton[] row : new IconButton[][] { CityScene.getInstance().awardsD, CityScene.getInstance().awardsE })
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

	/** Waits until the floating message on top has faded. */
	static void closeMessage(GameHost host)
	{
		assertTrue(host.until(() -> host.dialog() == null, 500));
	}

	@Test
	public void formationSkillsAndMeridians() throws Exception
	{
		GameHost host = start(RoleReplies.role("\"level\":1,", "\"level\":20,", "\"see\":0,", "\"see\":500,", "\"money\":1000,", "\"money\":10000,"));

		// C52: the formation screen lists the two formations; 锋矢阵 is chosen and used (1001), then upgraded (1005).
		tapIcon(host, 5);
		assertEquals(5, FunctionMenu.sceneId);
		FormationScreen fs = FormationScreen.instance;
		assertNotNull(fs);
		assertTrue(host.until(() -> fs.slotRects != null && fs.slotRects[1][1] > 0, 100));
		host.tap(fs.slotRects[1][0] + fs.selectedBg.getWidth() / 2, fs.slotRects[1][1] + fs.selectedBg.getHeight() / 2);
		assertEquals("锋矢阵", FormationScreen.currentFormation.getName());
		assertEquals(1, fs.state);
		host.frames(2);
		host.tap((Widget) GameHost.field(fs, "useButton"));
		assertTrue(host.until(() -> FormationScreen.currentFormation.isEquipped(), 300));
		assertEquals("2", RoleReplies.last(host, 1001).fields.get("formation"));
		assertTrue(!GameData.getInstance().roles[GameData.roleIndex].formations[0].isEquipped());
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
		host.tap(page.upgradeButtons[0]);
		assertTrue(host.until(() -> "提示:  升 级 成 功  ！".equals(host.dialogText()), 300));
		assertEquals(1, skill.getLevel());
		assertEquals("1", RoleReplies.last(host, 322).fields.get("skillIndex"));
		assertEquals(see - 100, GameData.getInstance().getReadValue());
		closeMessage(host);
		host.tap((Widget) GameHost.field(sv, "upgradeButton"));
		assertTrue(SkillUpgradeView.instance == null);
		assertEquals(0, FunctionMenu.sceneId);

		// C54: the meridian panel's 激活 button asks to confirm, the server opens the point (1301) and 云门穴 is lit.
		tapIcon(host, 7);
		assertEquals(7, FunctionMenu.sceneId);
		MeridianPanel mp = MeridianPanel.instance;
		assertTrue(host.until(() -> mp.switchButton != null && mp.switchButton.getX() > 0, 100));
		com.eldato.XianMo_OL.Meridian pulse = mp.pulses[0];
		assertEquals("手太阴经", pulse.getName());
		host.tap(mp.switchButton);
		assertTrue(host.until(() -> host.dialog() != null, 20));
		assertTrue(host.dialogText(), host.dialogText().startsWith("激活穴位: 激活"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> "经脉: 手太阴经 的 云门穴 成功激活".equals(host.dialogText()), 300));
		assertEquals(1, pulse.getLevel(0));
		assertTrue(host.sent(1301));
		closeMessage(host);
		// The lit point is chosen on the ring again; its 升级 button raises it (1302) and starts the cooldown.
		int[] point = ((int[][]) GameHost.field(mp, "pulsePoints"))[0];
		host.tap(point[0], point[1]);
		assertEquals(0, mp.pitchState);
		assertTrue(host.until(() -> mp.levelUpButton.isShown(), 20));
		host.tap(mp.levelUpButton);
		assertTrue(host.until(() -> "经脉: 手太阴经云门穴 升到 2 级".equals(host.dialogText()), 300));
		assertEquals("1", RoleReplies.last(host, 1302).fields.get("pulse"));
		assertEquals("1", RoleReplies.last(host, 1302).fields.get("point"));
		assertTrue(GameData.getInstance().upgradeTimer.isActive());
		host.stop();
	}
}
