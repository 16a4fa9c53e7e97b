package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityNpc;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

import host.GameHost;
import host.RoleReplies;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs B27-B28: the elite copies of the city's gate keeper (801, reset 806, enter 802) and their sweep (805). */
@RunWith(RobolectricTestRunner.class)
public class EliteCopyPanelTest
{
	/** The int after the token of the last request of this cmd (its city or copy id). */
	private static int idSent(GameHost host, int cmd) throws Exception
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(RoleReplies.last(host, cmd).payload));
		in.readUTF();
		return in.readInt();
	}

	@Test
	public void eliteCopiesResetSweepAndEnter() throws Exception
	{
		GameHost host = new GameHost();
		// Copy scores of city 1: story copy 1001 and elite copy 2001 passed with 3 stars, 2001 already run today.
		host.server.setAnswer(801, 1, "[[1001,3],[2001,3,1],[2002,0]]");
		host.toLoginPanel();
		host.login("guest1", "123456");
		host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500);
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		host.frames(20);
		CityScene city = CityScene.getInstance();

		// B27: the gate keeper (NPC 2) opens the elite copies of the city, the first one not yet passed chosen.
		CityNpc keeper = null;
		for (com.eldato.graphics.Sprite2 s : city.enemyManager.sprites)
		{
			if (s instanceof CityNpc && ((CityNpc) s).getCampId() == GameData.fuben2NpcNumber)
			{
				keeper = (CityNpc) s;
			}
		}
		assertNotNull(keeper);
		host.tap(keeper.posX - city.cameraX, keeper.posY - 10 - city.cameraY);
		assertTrue(host.until(() -> EliteCopyPanel.getInstance() != null && EliteCopyPanel.getInstance().isShown()
				&& GameHost.field(EliteCopyPanel.getInstance(), "state").equals((byte) 1), 400));
		host.frames(5);
		EliteCopyPanel panel = EliteCopyPanel.getInstance();
		assertEquals(18, FunctionMenu.sceneId);
		assertEquals(2, panel.copyMaps.length);
		assertEquals(2002, panel.selectedCopy.getId());

		// 重置: 20 gold for the one copy run today, asked first; 806 names the city.
		int gold = GameData.getInstance().getGoldHammer();
		host.tap((Widget) GameHost.field(panel, "resetButton"));
		assertTrue(host.dialogText(), host.dialogText().startsWith("重置: 重置1个精英副本需要"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(806), 100));
		assertEquals(1, idSent(host, 806));
		assertTrue(host.until(() -> "提示: 重置新手村精英副本成功！".equals(host.dialogText()), 100));
		assertEquals(gold - 20, GameData.getInstance().getGoldHammer());
		assertEquals(1, panel.dailyLeft);
		assertTrue(host.until(() -> host.dialog() == null, 300));
		// A second 重置 is refused: no copy of the city has been run since.
		host.tap((Widget) GameHost.field(panel, "resetButton"));
		assertEquals("提示: 此城没有可重置的精英副本！", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.dialog() == null, 50));
		assertEquals(1, (int) host.server.requests().stream().filter(r -> r.cmd == 806).count());

		// B28: 扫荡 opens the sweep panel (scene 27) for 2001, passed and open again; its 扫荡 sends 805.
		host.tap((Widget) GameHost.field(panel, "sweepButton"));
		assertTrue(host.until(() -> WipeCopyPanel.getInstance() != null && WipeCopyPanel.getInstance().isShown()
				&& GameHost.field(WipeCopyPanel.getInstance(), "countEditor") != null, 100));
		host.frames(5);
		WipeCopyPanel wipe = WipeCopyPanel.getInstance();
		assertEquals(27, FunctionMenu.sceneId);
		assertEquals(2001, wipe.copyMap.getId());
		int energy = GameData.getInstance().getEnergy();
		host.tap((Widget) GameHost.field(wipe, "wipeButton"));
		assertTrue(host.until(() -> host.sent(805), 200));
		assertEquals(2001, idSent(host, 805));
		assertTrue(host.until(() -> wipe.wipeResult != null, 200));
		assertEquals(energy - GameData.staminaPerWipe, GameData.getInstance().getEnergy());

		// Closing the sweep panel shows the elite copies again; 进入 on 2002 sends 802 and loads the copy map.
		host.frames(30);
		host.tap((Widget) GameHost.field(wipe, "closeButton"));
		assertTrue(host.until(() -> panel.isShown() && FunctionMenu.sceneId == 18, 100));
		host.frames(5);
		assertEquals(2002, panel.selectedCopy.getId());
		host.tap(panel.enterButton);
		assertTrue(host.until(() -> host.sent(802), 100));
		assertEquals(2002, idSent(host, 802));
		assertTrue(host.until(() -> EliteCopyPanel.getInstance() == null && GameHost.field(city, "copyMap") != null
				&& ((com.eldato.XianMo_OL.CopyMap) GameHost.field(city, "copyMap")).getId() == 2002, 200));
		assertTrue(host.until(() -> RoleReplies.loaded() && city.isInCopyMap(), 600));

		host.stop();
	}
}
