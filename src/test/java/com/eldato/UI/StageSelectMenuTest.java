package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

import host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Story copies (job B26) reached through the copy NPC, up to the start of a copy battle (job B29). */
@RunWith(RobolectricTestRunner.class)
public class StageSelectMenuTest
{
	/** An enemy of the loaded copy map (a status-5 sprite), or null. */
	private static com.eldato.graphics.Sprite2 enemyAt(CityScene city)
	{
		for (int i = 0; city.enemyManager != null && city.enemyManager.sprites != null && i < city.enemyManager.sprites.length; i++)
		{
			com.eldato.graphics.Sprite2 sprite = city.enemyManager.sprites[i];
			if (sprite instanceof com.eldato.XianMo_OL.AutoPathSprite && ((com.eldato.XianMo_OL.PathMover) sprite).getStatus() == 5)
			{
				return sprite;
			}
		}
		return null;
	}

	@Test
	public void copyNpcOpensTheStagesAndAStageIsFought() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		host.login("guest1", "123456");
		host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500);
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		host.frames(20);
		CityScene city = CityScene.getInstance();

		// The copy NPC (村长, NPC 1 at 500,300 of the map): walking there opens the stage menu.
		host.tap(500 - city.cameraX, 300 - city.cameraY);
		assertTrue(host.until(() -> StageSelectMenu.getInstance() != null && StageSelectMenu.getInstance().isShown(), 400));
		host.frames(5);
		StageSelectMenu menu = StageSelectMenu.getInstance();
		StageCell[] cells = (StageCell[]) GameHost.field(menu, "cells");
		assertNotNull(cells);
		assertTrue(host.sent(801));
		assertEquals(3, cells.length);

		// "进入" on the first stage: 802, then the copy map is loaded with its enemies.
		host.tap((Widget) GameHost.field(cells[0], "enterBtn"));
		assertTrue(host.until(() -> host.sent(802), 200));
		assertTrue(host.until(() -> !menu.isShown() && !(Boolean) GameHost.field(city, "busyFlag") && enemyAt(city) != null, 400));
		assertEquals(0, city.state);
		host.frames(150);

		// Tapping an enemy walks there and starts the battle scene (state -1).
		com.eldato.graphics.Sprite2 enemy = enemyAt(city);
		host.tap(enemy.posX - city.cameraX, enemy.posY - city.cameraY);
		assertTrue(host.until(() -> city.state == -1, 600));
		host.stop();
	}
}
