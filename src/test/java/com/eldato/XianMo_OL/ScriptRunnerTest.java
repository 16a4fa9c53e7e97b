package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldato.UI.FunctionMenu;
import com.eldato.UI.LoginScreen;
import com.eldato.UI.StageSelectMenu;
import com.eldato.UI.Widget;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A copy's start event (job B39): copy 1002's script (bin/s1002e.txt) runs when the copy is entered: weather,
 * an event NPC, a two-page dialog the player taps through, and its end gives the player back the copy;
 * entered again, the copy has no start event.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunnerTest
{
	@Test
	public void aCopyStartEventRunsItsScript() throws Exception
	{
		GameHost host = new GameHost();
		// The city's copy list (801, asked at city load) has 1001 passed, so 1002 is open.
		host.server.setAnswer(801, 1, "[[1001,3]]");
		host.toLoginPanel();
		host.login("guest1", "123456");
		host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500);
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		host.frames(20);
		CityScene city = CityScene.getInstance();

		// 村长 opens the stages; 进入 on 1002 loads it (802).
		host.tap(500 - city.cameraX, 300 - city.cameraY);
		assertTrue(host.until(() -> StageSelectMenu.getInstance() != null && StageSelectMenu.getInstance().isShown(), 400));
		host.frames(5);
		StageSelectMenu menu = StageSelectMenu.getInstance();
		Object[] cells = (Object[]) GameHost.field(menu, "cells");
		Widget enter = (Widget) GameHost.field(cells[1], "enterBtn");
		String why = "";
		for (Object c : cells)
		{
			CopyMap st = (CopyMap) GameHost.field(c, "stage");
			why += st.getId() + ":" + CopyMap.getScore(st.getId()) + " ";
		}
		assertNotNull(why, enter);
		host.tap(enter);
		assertTrue(host.until(() -> host.sent(802) && city.copyMap != null && city.copyMap.getId() == 1002, 200));

		// Once loaded, the start event runs: snow (自然效果 5), 马夫老张 (载入人物 9001), then the dialog.
		assertTrue(host.until(() -> city.chatDialog != null && city.chatDialog.visible, 600));
		assertTrue(city.isBusy());
		assertNotNull(city.backdrop);
		assertEquals((byte) 5, GameHost.field(city.backdrop, "weatherType"));
		// The snow is drawn as points, one per flake, each where its flake is.
		host.frames(3);
		short[] flakes = (short[]) GameHost.field(city.backdrop, "particles");
		assertTrue(flakes.length > 6);
		for (int i = 0; i < flakes.length / 6; i++)
		{
			assertEquals("flake " + i, flakes[i * 6 + 2], city.backdrop.vertices[i * 2], 0f);
			assertEquals("flake " + i, flakes[i * 6 + 3], city.backdrop.vertices[i * 2 + 1], 0f);
		}
		EventNpc npc = (EventNpc) city.findEntity(9001, 4);
		assertNotNull(npc);
		assertEquals("马夫老张", npc.label);
		assertEquals(400, npc.posX);
		DialogBox dialog = city.chatDialog;
		assertEquals(2, dialog.texts.length);
		assertEquals(9001, dialog.npcId);
		assertEquals("9001-1.洞里妖气冲天，少侠小心！", dialog.texts[0]);
		assertEquals("马夫老张", GameHost.field(dialog, "speakerName"));
		// The box is drawn each frame, and its text types out.
		host.frames(20);
		assertTrue((Short) GameHost.field(dialog, "charPos") > 0);

		// Taps reveal the page, then move to the second line, then close the dialog.
		host.tap(400, 420);
		host.tap(400, 420);
		assertEquals(1, dialog.textIndex);
		assertTrue(dialog.visible);
		host.tap(400, 420);
		host.tap(400, 420);
		assertTrue(!dialog.visible);

		// 结束脚本: the runner stops, the screen fades, the event NPC goes, the copy's enemies show and a tap
		// on the map walks the role again.
		assertTrue(host.until(() -> !city.isBusy() && !(Boolean) GameHost.field(city, "copyClosing"), 300));
		assertNull(city.copyMap.startEvent);
		assertNull(city.chatDialog);
		assertNull(city.findEntity(9001, 4));
		com.eldato.graphics.Sprite2 enemy = null;
		for (com.eldato.graphics.Sprite2 s : city.enemyManager.sprites)
		{
			enemy = s instanceof AutoPathSprite && ((PathMover) s).getStatus() == 5 ? s : enemy;
		}
		assertTrue(enemy.isVisible());
		// a short walk to the side with no enemy near (the copy's enemies stand at random places; meeting one fights)
		int x0 = GameData.getInstance().roles[GameData.roleIndex].posX;
		int y0 = GameData.getInstance().roles[GameData.roleIndex].posY;
		int left = Integer.MAX_VALUE, right = Integer.MAX_VALUE;
		for (com.eldato.graphics.Sprite2 s : city.enemyManager.sprites)
		{
			if (s instanceof AutoPathSprite && Math.abs(s.posY - y0) < 120)
			{
				right = s.posX >= x0 ? Math.min(right, s.posX - x0) : right;
				left = s.posX < x0 ? Math.min(left, x0 - s.posX) : left;
			}
		}
		host.tap(x0 + (right >= left ? 40 : -40) - city.cameraX, y0 - city.cameraY);
		host.frames(30);
		assertTrue(GameData.getInstance().roles[GameData.roleIndex].posX != x0);

		// The start event plays once: left (804) and entered again, 1002 has no start event and shows its enemies.
		host.tap((Widget) GameHost.field(city, "copyCloseButton"));
		assertTrue(host.until(() -> host.dialog() != null, 200));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(804), 100));
		assertTrue(host.inCity());
		assertTrue(host.until(RoleReplies::loaded, 600));
		host.frames(20);
		host.tap(500 - city.cameraX, 300 - city.cameraY);
		assertTrue(host.until(() -> StageSelectMenu.getInstance() != null && StageSelectMenu.getInstance().isShown(), 400));
		host.frames(25);
		StageSelectMenu again = StageSelectMenu.getInstance();
		host.server.clearRequests();
		host.tap((Widget) GameHost.field(((Object[]) GameHost.field(again, "cells"))[1], "enterBtn"));
		assertTrue(host.dialogText() + " shown " + again.isShown() + " " + RoleReplies.why(host, null), host.until(() -> host.sent(802), 200));
		assertTrue(host.until(() -> !again.isShown() && city.copyMap != null && city.copyMap.getId() == 1002
				&& city.state == 0 && !(Boolean) GameHost.field(city, "busyFlag"), 600));
		host.frames(30);
		assertNull(city.copyMap.startEvent);
		assertNull(city.chatDialog);
		assertTrue(!city.isBusy());
		com.eldato.graphics.Sprite2 shown = null;
		for (com.eldato.graphics.Sprite2 s : city.enemyManager.sprites)
		{
			shown = s instanceof AutoPathSprite && ((PathMover) s).getStatus() == 5 ? s : shown;
		}
		assertTrue(shown.isVisible());
		host.stop();
	}
}
