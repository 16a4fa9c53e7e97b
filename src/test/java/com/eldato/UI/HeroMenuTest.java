package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;

import host.GameHost;
import server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs C41-C42: the hero menu opened from the city's 人物 icon, then a sword from the bag worn by the hero. */
@RunWith(RobolectricTestRunner.class)
public class HeroMenuTest
{
	/** Logs in with these bag goods and unfolds the city's function menu; the start of the heroes' tests. */
	static GameHost startWithBag(String bag) throws Exception
	{
		GameHost host = new GameHost();
		host.server.setAnswer(501, 1, "[" + bag + ",[]]");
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

	/** Taps the unfolded menu's icon of this function, as a player does. */
	static void tapIcon(GameHost host, int fid)
	{
		for (IconButton b : CityScene.getInstance().awardsD)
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

	/** The last request of this cmd the game sent. */
	static StandInServer.Request last(GameHost host, int cmd)
	{
		StandInServer.Request found = null;
		for (StandInServer.Request r : host.server.requests())
		{
			if (r.cmd == cmd)
			{
				found = r;
			}
		}
		return found;
	}

	@Test
	public void heroMenuShowsTheHeroAndWearsASwordFromTheBag() throws Exception
	{
		GameHost host = startWithBag("[{\"type\":6,\"id\":70001,\"num\":101,\"extend\":[70001,101,1,0]}]");
		Partner2 hero = GameData.getInstance().roles[GameData.roleIndex];
		Equip sword = (Equip) GameData.getInstance().bagItems[0];
		assertEquals("青锋剑", sword.getName());

		tapIcon(host, 1);
		assertEquals(1, FunctionMenu.sceneId);
		HeroMenu menu = HeroMenu.getInstance();
		assertNotNull(menu);
		assertSame(hero, menu.currentRole);

		// The bag's 装备 opens the hero's equipment page with the sword chosen; its 装备 button wears it.
		HeroMenu.openWithEquip(sword, hero);
		host.frames(20);
		menu = HeroMenu.getInstance();
		assertSame(sword, menu.selectedEquip);
		host.tap(menu.equipButton);
		assertTrue(host.until(() -> hero.equips[0] == sword, 300));
		StandInServer.Request wear = last(host, 506);
		assertEquals("0", wear.fields.get("roleId"));
		assertEquals("70001", wear.fields.get("equipId"));
		host.stop();
	}
}
