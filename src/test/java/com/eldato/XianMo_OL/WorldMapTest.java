package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.UI.FunctionMenu;
import com.eldato.UI.IconButton;
import com.eldato.UI.LoginScreen;
import com.eldato.UI.Widget;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job B25: the world map opened from the city's 地图 icon (fn 38), and a trip to another city (323). */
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
		host.frames(5);
	}

	@Test
	public void worldMapTravelsToAnotherCity() throws Exception
	{
		GameHost host = new GameHost();
		// The role may go as far as city 2 (青云镇).
		host.server.setAnswer(206, 1, RoleReplies.role("\"logindays\":1", "\"logindays\":1,\"newcitynum\":2,\"allownewcitynum\":2"));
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
		host.tap(200, 400);
		assertTrue(host.until(() -> role.posX == tx && role.posY == ty, 300));
		openWorldMap(host, city);
		host.tap(city.battleAi.backButton);
		assertTrue(host.inCity());
		assertEquals(1, city.cityInfo.getId());
		assertEquals(tx, role.posX);
		assertEquals(ty, role.posY);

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
		host.stop();
	}
}
