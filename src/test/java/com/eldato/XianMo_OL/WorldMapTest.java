package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.UI.FunctionMenu;
import com.eldato.UI.IconButton;
import com.eldato.UI.LoginScreen;
import com.eldato.UI.NpcDialog;
import com.eldato.UI.StageSelectMenu;
import com.eldato.UI.Widget;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job B25: the world map opened from the city's 地图 icon (fn 38), a trip to another city (323), a task's
 * path-finding across the world map, and the return from a copy map (804) to where the role stood.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldMapTest
{
	/** The world map's button of this city. */
	private static TextButton cityButton(WorldMap map, int cityId)
	{
		for (int i = 0; i < map.cityLayer.getChildCount(); i++)
		{
			if (map.cityLayer.getChild(i) instanceof TextButton && ((TextButton) map.cityLayer.getChild(i)).cityId == cityId)
			{
				return (TextButton) map.cityLayer.getChild(i);
			}
		}
		throw new AssertionError("no city " + cityId);
	}

	/** Unfolds the function menu if needed, taps 地图 in its right column and waits for the world map. */
	private static void openWorldMap(GameHost host, CityScene city)
	{
		assertTrue(host.until(RoleReplies::loaded, 300));
		if (!city.menuExpanded)
		{
			host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "collapsedMenu"));
			assertTrue(host.until(() -> city.awardsD[0].drawY > 0 && GameHost.field(FunctionMenu.getInstance(), "scrollOffset").equals(0), 200));
		}
		IconButton icon = null;
		for (IconButton b : city.awardsE)
		{
			if (b.id == 38)
			{
				icon = b;
			}
		}
		assertNotNull(icon);
		host.tap((Widget) GameHost.field(icon, "iconWidget"));
		assertTrue(host.until(() -> city.state == 38 && city.battleAi != null && RoleReplies.loaded(), 400));
		// the first time, 青云镇 (allowed, not yet reached) is revealed by its effect before the map takes taps
		assertTrue(host.until(() -> city.battleAi.markers.isEmpty(), 100));
		host.frames(5);
	}

	@Test
	public void worldMapTravelsToAnotherCity() throws Exception
	{
		GameHost host = new GameHost();
		// Task 2 (城外妖踪, no conditions, so done) is handed in to 云游道人 (NPC 3) of 新手村; task 1 is finished.
		host.server.setAnswer(701, 1, "[[[2,[]]],[1]]");
		host.toLoginPanel();
		host.login("guest1", "123456");
		host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500);
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		host.frames(20);
		CityScene city = CityScene.getInstance();
		assertEquals(1, city.cityInfo.getId());

		// The role walks a little; 地图 in the unfolded menu's right column loads the world map (state 38) with both
		// cities, and 返回 brings the role back to the same city, where it stood.
		Partner2 role = GameData.getInstance().roles[GameData.roleIndex];
		int tx = 200 + city.cameraX, ty = 400 + city.cameraY;
		host.tapGround(200, 400);
		assertTrue(host.until(() -> role.posX == tx && role.posY == ty, 300));
		openWorldMap(host, city);
		long told = host.server.requests().stream().filter(r -> r.cmd == 323).count();
		host.tap(city.battleAi.backButton);
		assertTrue(host.inCity());
		assertEquals(1, city.cityInfo.getId());
		assertEquals(tx, role.posX);
		assertEquals(ty, role.posY);
		// Reloading the same city tells the server nothing (no 323).
		assertTrue(host.until(RoleReplies::loaded, 300));
		assertEquals(told, host.server.requests().stream().filter(r -> r.cmd == 323).count());

		openWorldMap(host, city);
		WorldMap map = city.battleAi;
		cityButton(map, 1);
		TextButton qingyun = cityButton(map, 2);

		// A tap on 青云镇 walks the cursor there; on arrival the city is loaded and the server told (323).
		int[] bounds = (int[]) GameHost.field(qingyun, "bounds");
		host.tap(bounds[0] + map.offsetX - map.scrollX + bounds[2] / 2, bounds[1] + map.offsetY - map.scrollY + bounds[3] / 2);
		assertTrue(host.until(() -> host.server.requests().stream().anyMatch(r -> r.cmd == 323 && "2".equals(r.fields.get("cityId"))), 400));
		assertTrue(host.inCity());
		assertEquals(2, city.cityInfo.getId());
		assertEquals("青云镇", city.cityInfo.getTitle());
		assertTrue(host.until(RoleReplies::loaded, 300));

		// 青云镇 has its own NPCs (data/citynpc.txt); the wandering players (324), past their first wait and due
		// again and again (each one's last move set back past his interval, as time passing would), walk to spots and
		// NPCs of this city, one of them a second time after his first, and no frame fails (the city's sprite update
		// prints what it catches)
		assertEquals(3, ((short[]) GameHost.field(city, "npcIds")).length);
		assertTrue(host.until(() -> GameData.getInstance().otherPlayers != null && !GameHost.field(city, "spawnStartTime").equals(0L), 300));
		java.lang.reflect.Field waited = CityScene.class.getDeclaredField("spawnStartTime");
		waited.setAccessible(true);
		waited.setLong(city, 1);
		java.io.PrintStream stderr = System.err;
		java.io.ByteArrayOutputStream caught = new java.io.ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(caught, true));
		Partner2[] players = GameData.getInstance().otherPlayers;
		int[] walks = new int[players.length];
		try
		{
			for (int i = 0; i < 20; i++)
			{
				short[][] targets = new short[players.length][];
				for (int k = 0; k < players.length; k++)
				{
					targets[k] = players[k].target.clone();
					players[k].lastMoveTime -= players[k].moveInterval + 1;
				}
				host.frames(15);
				for (int k = 0; k < players.length; k++)
				{
					walks[k] += java.util.Arrays.equals(targets[k], players[k].target) ? 0 : 1;
				}
			}
		}
		finally
		{
			System.setErr(stderr);
		}
		assertTrue((Boolean) GameHost.field(city, "otherPlayersMoving"));
		assertFalse(caught.toString(), caught.toString().contains("Exception"));
		assertTrue(java.util.Arrays.toString(walks), java.util.Arrays.stream(walks).max().getAsInt() > 1);

		// The task head (top right) of task 2, whose NPC is in 新手村: the world map opens with the cursor walking
		// there, 新手村 is loaded (323) and the role walks on to 云游道人, whose dialog opens.
		assertTrue(host.until(() -> GameHost.field(city, "cityView") != null && ((Widget) GameHost.field(city, "cityView")).isShown(), 100));
		host.frames(5);
		host.tap((Widget) GameHost.field(city, "cityView"));
		assertTrue(host.until(() -> city.state == 38 && city.battleAi != null, 300));
		assertTrue(host.until(() -> host.server.requests().stream().anyMatch(r -> r.cmd == 323 && "1".equals(r.fields.get("cityId"))), 600));
		assertTrue(host.inCity());
		assertEquals(1, city.cityInfo.getId());
		assertTrue(host.until(() -> NpcDialog.getInstance() != null && NpcDialog.getInstance().npc != null
				&& NpcDialog.getInstance().npc.getCampId() == 3 && NpcDialog.getInstance().options != null, 600));
		host.frames(5);
		host.tap((Widget) GameHost.field(NpcDialog.getInstance(), "closeButton"));
		assertTrue(host.until(() -> NpcDialog.getInstance() == null || !NpcDialog.getInstance().isShown(), 100));
		host.frames(20);

		// The copy NPC (村长) opens the stages; 进入 loads the first copy map. 离开副本 (804) brings the role back to
		// the spot it entered from, and the task's path-finding is not run again.
		host.tap(500 - city.cameraX, 300 - city.cameraY);
		assertTrue(host.until(() -> StageSelectMenu.getInstance() != null && StageSelectMenu.getInstance().isShown(), 400));
		host.frames(5);
		int sx = role.posX, sy = role.posY;
		Object[] cells = (Object[]) GameHost.field(StageSelectMenu.getInstance(), "cells");
		host.tap((Widget) GameHost.field(cells[0], "enterBtn"));
		assertTrue(host.until(() -> host.sent(802) && city.isInCopyMap() && city.state == 0 && !(Boolean) GameHost.field(city, "busyFlag"), 600));
		host.frames(30);
		assertTrue(role.posX != sx || role.posY != sy);
		host.tap((Widget) GameHost.field(city, "copyCloseButton"));
		assertTrue(host.until(() -> host.dialog() != null, 50));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(804), 100));
		assertTrue(host.inCity());
		assertTrue(host.until(RoleReplies::loaded, 600));
		host.frames(60);
		assertEquals(1, city.cityInfo.getId());
		assertEquals(sx, role.posX);
		assertEquals(sy, role.posY);
		assertTrue(NpcDialog.getInstance() == null || !NpcDialog.getInstance().isShown());

		// The task's trip is over: the world map opened from the menu again waits for a choice (no walk of its own).
		openWorldMap(host, city);
		host.frames(100);
		assertEquals(38, city.state);
		host.tap(city.battleAi.backButton);
		assertTrue(host.inCity());
		assertEquals(sx, role.posX);
		host.stop();
	}
}
