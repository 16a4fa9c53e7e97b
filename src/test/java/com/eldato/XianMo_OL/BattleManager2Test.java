package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.UI.EliteCopyPanel;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.LoginScreen;
import com.eldato.UI.NpcDialog;
import com.eldato.UI.ResultPanel;
import com.eldato.UI.StageSelectMenu;
import com.eldato.UI.Widget;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Story copies (job B26) through the copy NPC and a copy's turn-based battle (job B29): fought to its end, the result panel, then the copy's reports (807/808). */
@RunWith(RobolectricTestRunner.class)
public class BattleManager2Test
{
	/** An enemy of the loaded copy map (a status-5 sprite), or null. */
	public static com.eldato.graphics.Sprite2 enemyAt(CityScene city)
	{
		for (int i = 0; city.enemyManager != null && city.enemyManager.sprites != null && i < city.enemyManager.sprites.length; i++)
		{
			com.eldato.graphics.Sprite2 sprite = city.enemyManager.sprites[i];
			if (sprite instanceof AutoPathSprite && ((PathMover) sprite).getStatus() == 5)
			{
				return sprite;
			}
		}
		return null;
	}

	@Test
	public void aCopyBattleIsFoughtToItsResultPanel() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		host.login("guest1", "123456");
		host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500);
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		host.frames(20);
		CityScene city = CityScene.getInstance();

		// The copy NPC opens the stages; "进入" on the first loads the copy map with its enemies.
		host.tap(500 - city.cameraX, 300 - city.cameraY);
		assertTrue(host.until(() -> StageSelectMenu.getInstance() != null && StageSelectMenu.getInstance().isShown(), 400));
		host.frames(5);
		StageSelectMenu menu = StageSelectMenu.getInstance();
		Object[] cells = (Object[]) GameHost.field(menu, "cells");
		assertTrue(host.sent(801));
		assertEquals(3, cells.length);
		host.tap((Widget) GameHost.field(cells[0], "enterBtn"));
		assertTrue(host.until(() -> !menu.isShown() && !(Boolean) GameHost.field(city, "busyFlag") && enemyAt(city) != null, 600));
		host.frames(150);

		// Tapping an enemy starts the battle: it is built, 803 asks the server for the wave, and the units fight.
		com.eldato.graphics.Sprite2 enemy = enemyAt(city);
		host.tap(enemy.posX - city.cameraX, enemy.posY - city.cameraY);
		assertTrue(host.until(() -> city.state == -1, 600));
		assertTrue(host.until(() -> host.sent(803) && city.battle != null && city.autoState == 2, 800));
		BattleManager2 battle = city.battle;
		assertTrue(battle.units.length >= 2);
		assertTrue(host.until(() -> (Boolean) GameHost.field(battle, "battleEnded"), 3000));
		// The server's randoms replay a win: every enemy is dead, the role is alive.
		for (BattleUnit unit : battle.units)
		{
			assertEquals(unit.name, unit.side == 1, unit.getStat(0) <= 0);
		}
		assertEquals(3, city.autoState);
		assertTrue(battle.roundCount >= 1);

		// The result panel opens over the battle.
		assertTrue(host.until(() -> ResultPanel.getInstance() != null && ResultPanel.getInstance().isShown(), 400));
		ResultPanel panel = ResultPanel.getInstance();
		assertEquals(1, GameHost.field(panel, "type"));
		host.frames(20);

		// Its confirm button goes back to the copy map, the first wave counted as won.
		host.tap((Widget) GameHost.field(panel, "confirmButton"));
		boolean closed = host.until(() -> !panel.isShown() && city.state == 0, 300);
		assertTrue(RoleReplies.why(host, (Widget) GameHost.field(panel, "confirmButton")) + " shown " + panel.isShown(), closed);
		assertEquals(1, city.copyMap.getBattleState());

		// The last wave: once it is won the copy's box animation (/sys/boxani.av, anim 0 then anim 1) plays and
		// opens the copy's result; its 确定 goes back to the city.
		host.frames(20);
		assertTrue(host.until(() -> enemyAt(city) != null, 300));
		com.eldato.graphics.Sprite2 last = enemyAt(city);
		host.tap(last.posX - city.cameraX, last.posY - city.cameraY);
		assertTrue(host.until(() -> city.battle != null && city.battle != battle && city.autoState == 2, 800));
		BattleManager2 lastBattle = city.battle;
		assertTrue(host.until(() -> (Boolean) GameHost.field(lastBattle, "battleEnded"), 3000));
		assertTrue(host.until(() -> ResultPanel.getInstance() != null && ResultPanel.getInstance().isShown(), 400));
		ResultPanel wave = ResultPanel.getInstance();
		host.frames(20);
		host.tap((Widget) GameHost.field(wave, "confirmButton"));
		assertTrue(host.until(() -> ResultPanel.getInstance() != null && ResultPanel.getInstance().isShown()
				&& GameHost.field(ResultPanel.getInstance(), "type").equals(3), 300));
		assertEquals(city.copyMap.getEnemyCount(), city.copyMap.getBattleState());
		assertTrue(!city.bossMode);
		ResultPanel copyResult = ResultPanel.getInstance();
		host.frames(20);
		host.tap((Widget) GameHost.field(copyResult, "confirmButton"));
		assertTrue(host.until(() -> !copyResult.isShown() && !city.isInCopyMap(), 300));
		assertTrue(host.inCity());
		assertTrue(host.until(RoleReplies::loaded, 600));
		host.frames(20);

		// The city's NPCs still take taps after the copy's requests (803): 云游道人's task is taken (702).
		CityNpc sage = null;
		for (com.eldato.graphics.Sprite2 s : city.enemyManager.sprites)
		{
			sage = s instanceof CityNpc && ((CityNpc) s).getCampId() == 3 ? (CityNpc) s : sage;
		}
		host.tap(sage.posX - city.cameraX, sage.posY - 10 - city.cameraY);
		assertTrue(host.until(() -> NpcDialog.getInstance() != null && NpcDialog.getInstance().options != null, 400));
		for (String option : new String[] {"城外妖踪", "愿闻其详", "义不容辞", "接受任务"})
		{
			host.frames(5);
			host.tap(java.util.Arrays.stream(NpcDialog.getInstance().options).filter(o -> o.text.contains(option)).findFirst().get());
		}
		assertTrue(host.until(() -> host.sent(702) && NpcDialog.getInstance() != null, 400));
		host.tap((Widget) GameHost.field(NpcDialog.getInstance(), "closeButton"));
		assertTrue(host.until(() -> NpcDialog.getInstance() == null, 50));

		// The gate keeper's elite copies: 山贼营地 won, its elite copy 2001 is chosen; 进入 loads it (802).
		CityNpc keeper = null;
		for (com.eldato.graphics.Sprite2 s : city.enemyManager.sprites)
		{
			keeper = s instanceof CityNpc && ((CityNpc) s).getCampId() == GameData.fuben2NpcNumber ? (CityNpc) s : keeper;
		}
		host.tap(keeper.posX - city.cameraX, keeper.posY - 10 - city.cameraY);
		assertTrue(keeper.posX + "," + keeper.posY + " cam " + city.cameraX + "," + city.cameraY + " state " + city.state + " scene " + FunctionMenu.sceneId + " " + RoleReplies.why(host, null), host.until(() -> EliteCopyPanel.getInstance() != null && EliteCopyPanel.getInstance().isShown()
				&& GameHost.field(EliteCopyPanel.getInstance(), "state").equals((byte) 1), 400));
		host.frames(5);
		EliteCopyPanel elite = EliteCopyPanel.getInstance();
		int selected = ((CopyMap) GameHost.field(elite, "selectedCopy")).getId();
		assertEquals(2001, selected);
		host.tap((Widget) GameHost.field(elite, "enterButton"));
		assertTrue(host.until(() -> host.sent(802) && EliteCopyPanel.getInstance() == null && city.copyMap != null && city.copyMap.getId() == selected, 300));
		assertTrue(host.until(() -> RoleReplies.loaded() && city.isInCopyMap() && city.state == 0 && !(Boolean) GameHost.field(city, "busyFlag") && enemyAt(city) != null, 600));
		host.frames(150);

		// Its first enemies (狐妖 and 山贼头目) fought: the battle ends in the win that 803 states.
		com.eldato.graphics.Sprite2 eliteEnemy = enemyAt(city);
		host.tap(eliteEnemy.posX - city.cameraX, eliteEnemy.posY - city.cameraY);
		assertTrue(host.until(() -> city.battle != null && city.battle != battle && city.autoState == 2, 800));
		BattleManager2 eliteBattle = city.battle;
		assertEquals(3, eliteBattle.units.length);
		assertTrue(host.until(() -> (Boolean) GameHost.field(eliteBattle, "battleEnded"), 3000));
		for (BattleUnit unit : eliteBattle.units)
		{
			assertEquals(unit.name, unit.side == 1, unit.getStat(0) <= 0);
		}
		assertTrue(host.until(() -> ResultPanel.getInstance() != null && ResultPanel.getInstance().isShown(), 400));
		ResultPanel elitePanel = ResultPanel.getInstance();
		host.frames(20);
		host.tap((Widget) GameHost.field(elitePanel, "confirmButton"));
		assertTrue(host.until(() -> !elitePanel.isShown() && city.state == 0, 300));
		host.frames(30);

		// Its report button (top left) asks the copy's kill reports (807) and shows them.
		// A copy nobody has cleared yet has none: 暂无战报.
		host.server.answerFirst(807, 1, "[[],[],[]]");
		host.tap((Widget) GameHost.field(city, "copyBackButton"));
		assertTrue(host.until(() -> "提示: 暂无战报".equals(host.dialogText()), 100));
		assertTrue(!city.viewingBattleLog);
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.dialog() == null, 50));
		host.server.clearRequests();
		host.tap((Widget) GameHost.field(city, "copyBackButton"));
		assertTrue(host.until(() -> host.sent(807) && city.viewingBattleLog, 100));
		host.frames(5);
		String[] first = (String[]) GameHost.field(city, "choiceLabelsA");
		assertEquals("101", first[0]);

		// 查看回放 of the first kill asks its battle log (808) and replays it to its result.
		int[] replay = (int[]) GameHost.field(city, "choiceAreaA");
		host.tap(replay[0] + replay[2] / 2, replay[1] + replay[3] / 2);
		assertTrue(host.until(() -> host.sent(808) && city.state == -1, 100));
		assertTrue(host.until(() -> city.battle != null && city.battle != battle && city.autoState == 2, 600));
		assertTrue(host.until(() -> city.autoState == 3, 3000));
		host.frames(10);
		host.tap((Widget) GameHost.field(city, "confirmButton"));
		assertTrue(host.until(() -> city.state == 0, 100));

		// Back on the report; its close button ends it.
		assertTrue(city.viewingBattleLog);
		host.frames(5);
		host.tap((Widget) GameHost.field(city, "buttonEh"));
		assertTrue(host.until(() -> !city.viewingBattleLog, 50));

		// Leaving the copy (离开副本, confirmed) sends 804 and goes back to the city.
		host.frames(20);
		host.tap((Widget) GameHost.field(city, "copyCloseButton"));
		assertTrue(host.until(() -> host.dialog() != null, 50));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(804), 100));
		assertTrue(host.inCity());
		host.stop();
	}

	/** A story copy opened for the first time (1002 once 1001 is passed) is marked new until the stages close. */
	@Test
	public void aCopyOpenedForTheFirstTimeIsMarkedNew() throws Exception
	{
		GameHost host = new GameHost();
		CopyMap.resetAll();
		CopyMap.recordScore(1001, 3);
		CopyMap second = new CopyMap(1002);
		assertEquals(1002, second.getId());
		assertTrue(second.tryUnlock());
		assertTrue(second.isReceived());
		// the stages' close clears the mark; opened once, the copy is not marked again
		second.markReceived();
		assertFalse(second.isReceived());
		assertTrue(second.tryUnlock());
		assertFalse(second.isReceived());
		host.stop();
	}
}
