package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static host.RoleReplies.loaded;
import static host.RoleReplies.why;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E80 field boss: the login asks the elite bosses' stars (2807); the shipped role (level 10, in guild 501) taps the city's field boss icon (fn 72);
 * the panel asks the bosses' hp (2809), the
 * stage boss's 进入 loads its map, joins it (2801) and reads its data (2804), a push (751) lowers its hp, walking into
 * the boss fights it (2802) to its damage panel, and 离开 (2805) returns to the list; entered again, a fight that kills
 * the boss asks the damage list (2810), which its 确定 shows. E79 guild boss: the guild hub's 帮派BOSS on a boss day at 21:31 enters the guild boss
 * map (2501, 2504); its 离开 prompt leads to the guild map. E77 the tournament screen's popup and return.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldBossPanelTest
{
	@Test
	public void fieldBossThenGuildBoss() throws Exception
	{
		GameHost host = new GameHost();
		long day = 24L * 3600 * 1000;
		long eight = 8L * 3600 * 1000;
		// a Monday (a guild boss day in data/factionactivity.txt) at 21:31 (GMT+8): the guild boss runs 21:30-22:00
		long today = (System.currentTimeMillis() + eight) / day;
		long evening = (today + (7 - (today + 3) % 7) % 7) * day - eight + (21L * 60 + 31) * 60 * 1000;
		host.server.setAnswer(359, 1, String.valueOf(evening));
		host.server.setAnswer(206, 1, RoleReplies.role("\"servertime\":${NOW}", "\"servertime\":" + evening));
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> loaded(), 100));
		assertNotNull(GameData.getInstance().roles[GameData.roleIndex].faction);
		// the login asked the elite bosses' star levels (2807 {"2":1})
		assertTrue(host.until(() -> host.sent(2807) && FieldBossPanel.eliteBosses[0].multiplier == 1, 100));

		// E80: the field boss icon opens the panel, which asks every boss's hp (2809)
		IconButton icon = FunctionMenu.getInstance().findFunction(72);
		assertNotNull(icon);
		Widget iconWidget = (Widget) GameHost.field(icon, "iconWidget");
		host.tap(iconWidget);
		assertTrue(why(host, iconWidget), host.until(() -> FieldBossPanel.getInstance() != null && host.sent(2809)
				&& !FieldBossPanel.getInstance().requesting, 300));
		assertEquals(72, CityScene.getInstance().state);
		FieldBossPanel panel = FieldBossPanel.getInstance();
		assertEquals(1, panel.phase);
		assertEquals(8000000, FieldBossPanel.eliteBosses[0].basePower);

		// the stage boss's 进入 loads its map, joins it (2801 with its id) and reads its data (2804)
		TreasureItemWidget[] items = (TreasureItemWidget[]) GameHost.field(panel, "stageBossItems");
		host.frames(3);
		Widget enter = (Widget) GameHost.field(items[0], "enterButton");
		host.tap(enter);
		assertTrue(why(host, enter) + " page " + BossBattlePage.getInstance(), host.until(() -> BossBattlePage.getInstance() != null
				&& host.sent(2801) && host.sent(2804) && BossBattlePage.excessBossHp == 1700000 && loaded(), 600));
		assertEquals("1", RoleReplies.last(host, 2801).fields.get("bossId"));
		assertEquals(1, BossBattlePage.currentBattle.id);

		// push 751 "damage,hits,bossId": another member's blow lowers the boss's hp
		host.server.push(751, "100000,1,1");
		assertTrue(host.until(() -> BossBattlePage.excessBossHp == 1600000, 300));

		// walking into the boss (tap it on the map) asks for the fight (2802); the battle loads and runs to its end,
		// whose panel shows this fight's damage, taken off the boss's hp; its 确定 goes back to the boss map. The fight's
		// reply carries enough of the server's randoms for the whole replay
		String fightReply = "{\"result\":2,\"damage\":100000,\"random\":[${copyRandoms}],\"initdata\":{\"selfpower\":100,\"selfbox\":[],\"selfpos\":[],\"enemypower\":100,\"enemybox\":[[\"b1\",1,\"山魈\",1,50,1700000,2000000,2000000,300,300,50,20,10,20,30,5,10,10,10,1,600,300,600,300,600,300]],\"enemypos\":[5],\"selfpid\":${roleId},\"enemypid\":0},\"battledata\":\"\"}";
		host.server.setAnswer(2802, 1, fightReply);
		CityScene city = CityScene.getInstance();
		com.eldato.graphics.Sprite2 bossSprite = bossOnMap(city);
		assertNotNull(bossSprite);
		host.tap(bossSprite.posX - city.cameraX, bossSprite.posY - city.cameraY);
		BossBattlePage fight = BossBattlePage.getInstance();
		assertTrue(why(host, null) + " boss at " + bossSprite.posX + "," + bossSprite.posY, host.until(() -> host.sent(2802), 600));
		assertEquals("1", RoleReplies.last(host, 2802).fields.get("bossId"));
		assertTrue(why(host, null) + " load " + GameHost.field(fight, "loadStep") + " state " + fight.battleState, host.until(() -> GameHost.field(fight, "battleField") != null, 800));
		com.eldato.XianMo_OL.BattleManager2 battle = (com.eldato.XianMo_OL.BattleManager2) GameHost.field(fight, "battleField");
		assertTrue(battle.units.length >= 2);
		assertTrue(why(host, null) + " state " + fight.battleState, host.until(() -> fight.battleState == 5, 3000));
		assertTrue(battle.roundCount >= 1);
		assertEquals(100000, fight.lastDamage);
		assertEquals(1500000, BossBattlePage.excessBossHp);
		host.frames(3);
		Widget confirm = (Widget) GameHost.field(fight, "confirmButton");
		host.tap(confirm);
		assertTrue(why(host, confirm), host.until(() -> fight.pageState == 2 && fight.battleState == 0, 100));

		// 离开 asks first; its OK leaves the boss map (2805) back to the city
		BossBattlePage page = BossBattlePage.getInstance();
		Widget leave = (Widget) GameHost.field(page, "leaveButton");
		host.tap(leave);
		assertTrue(why(host, leave) + " page state " + page.pageState, host.until(() -> host.dialog() != null, 100));
		assertEquals("提示: 是否离开BOSS地图？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(why(host, null), host.until(() -> host.sent(2805) && BossBattlePage.getInstance() == null && loaded(), 600));
		assertEquals("1", RoleReplies.last(host, 2805).fields.get("bossId"));
		// back in the city the boss list opens again (state 72); its back button closes it
		assertTrue(host.until(() -> FieldBossPanel.getInstance() != null && CityScene.getInstance().state == 72
				&& GameHost.field(FieldBossPanel.getInstance(), "backButton") != null && !FieldBossPanel.getInstance().requesting, 300));

		// again 进入, and this time the fight's last blow kills the boss (result 1): its panel asks the damage list
		// (2810), 确定 shows the list, and the list's close button takes the player back to the city's boss list
		host.server.setAnswer(2802, 1, fightReply.replace("\"result\":2", "\"result\":1"));
		TreasureItemWidget[] again = (TreasureItemWidget[]) GameHost.field(FieldBossPanel.getInstance(), "stageBossItems");
		host.frames(3);
		host.tap((Widget) GameHost.field(again[0], "enterButton"));
		assertTrue(why(host, null), host.until(() -> BossBattlePage.getInstance() != null && BossBattlePage.excessBossHp == 1700000 && loaded()
				&& bossOnMap(CityScene.getInstance()) != null, 600));
		host.frames(20);
		BossBattlePage second = BossBattlePage.getInstance();
		com.eldato.graphics.Sprite2 bossAgain = bossOnMap(city);
		host.tap(bossAgain.posX - city.cameraX, bossAgain.posY - city.cameraY);
		assertTrue(why(host, null) + " state " + second.battleState, host.until(() -> second.battleState == 4 && host.sent(2810) && second.rankData != null, 3000));
		assertEquals("1", RoleReplies.last(host, 2810).fields.get("bossId"));
		assertEquals(2, second.rankData.length);
		host.frames(3);
		host.tap((Widget) GameHost.field(second, "confirmButton"));
		assertTrue(host.until(() -> (Boolean) GameHost.field(second, "showRank"), 100));
		host.frames(3);
		host.tap((Widget) GameHost.field(second, "closeButton"));
		assertTrue(why(host, null), host.until(() -> BossBattlePage.getInstance() == null && FieldBossPanel.getInstance() != null && CityScene.getInstance().state == 72
				&& GameHost.field(FieldBossPanel.getInstance(), "backButton") != null && !FieldBossPanel.getInstance().requesting && loaded(), 600));
		host.tap((Widget) GameHost.field(FieldBossPanel.getInstance(), "backButton"));
		assertTrue(host.inCity());

		// E79: the guild hub's 帮派BOSS (activity 5) at 21:31 enters the guild boss map: join (2501) and its data (2504)
		assertTrue(CityScene.getInstance().openUI(53, 0, 0));
		GuildActivityScreen hub = GuildActivityScreen.getSharedInstance();
		assertTrue(host.until(() -> hub.viewState == -1 && GameHost.field(hub, "enterButton") != null, 100));
		HelpButton[] activities = (HelpButton[]) GameHost.field(hub, "activityItems");
		int boss = 0;
		while (hub.activities[boss].id != 5)
		{
			boss++;
		}
		host.tap(activities[boss]);
		assertEquals(5, hub.selectedActivity.id);
		host.tap((Widget) GameHost.field(hub, "enterButton"));
		assertTrue(why(host, null) + " type " + WorldBossUI.bossType, host.until(() -> WorldBossUI.getInstance() != null && host.sent(2501) && host.sent(2504)
				&& GameData.getInstance().bossHp == 2876544 && loaded(), 800));
		assertEquals(WorldBossUI.BOSS_TYPE_3, WorldBossUI.bossType);

		// walking into the guild boss (the map's mover -1) fights it (2502, the shipped answer) to its damage panel; 确定 goes back to the map
		WorldBossUI guild = WorldBossUI.getInstance();
		com.eldato.graphics.Sprite2 guildBoss = java.util.Arrays.stream(city.enemyManager.sprites).filter(s -> s != null && s.kind == 1 && s.serial == -1).findFirst().get();
		host.tap(guildBoss.posX - city.cameraX, guildBoss.posY - city.cameraY);
		assertTrue(why(host, null) + " phase " + guild.battlePhase, host.until(() -> host.sent(2502) && guild.battlePhase == 5, 3000));
		assertTrue(((com.eldato.XianMo_OL.BattleManager2) GameHost.field(guild, "battle")).roundCount >= 1);
		assertEquals(2876544 - 123456, GameData.getInstance().bossHp);
		host.frames(3);
		host.tap((Widget) GameHost.field(guild, "closeBtn"));
		assertTrue(why(host, null), host.until(() -> guild.state == 1 && guild.battlePhase == 0, 100));

		// its 离开 asks first (the guild boss's own prompt); OK takes the player to the guild map
		Widget guildLeave = (Widget) GameHost.field(WorldBossUI.getInstance(), "leaveButton");
		host.tap(guildLeave);
		assertTrue(why(host, guildLeave), host.until(() -> host.dialog() != null, 100));
		assertEquals("提示: 是否离开帮派BOSS地图？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(why(host, null) + " ui " + WorldBossUI.getInstance() + " faction map " + CityScene.getInstance().factionMapFlag + " code " + CityScene.getInstance().battleOverCode
				+ " step " + GameHost.field(CityScene.getInstance(), "loadStep") + " busy " + GameHost.field(CityScene.getInstance(), "busyFlag"),
				host.until(() -> WorldBossUI.getInstance() == null && CityScene.getInstance().factionMapFlag && loaded(), 600));
		assertTrue(host.inCity());

		// E77 the cross-server tournament (state 77, no menu row and no requests in the code): its 我的竞猜 tab opens
		// the popup, whose close button shuts it; 返回 leaves the screen
		assertTrue(CityScene.getInstance().openUI(77, 0, 0));
		assertTrue(host.until(() -> TournamentBetScreen.getInstance() != null && TournamentBetScreen.getInstance().stage == 1, 100));
		TournamentBetScreen bets = TournamentBetScreen.getInstance();
		host.tap((Widget) GameHost.field(bets, "tab1Button"));
		assertTrue(bets.showMyGuess);
		host.frames(2);
		host.tap((Widget) GameHost.field(bets, "closeButton"));
		assertTrue(host.until(() -> !bets.showMyGuess, 20));
		host.tap((Widget) GameHost.field(bets, "returnButton"));
		assertTrue(host.inCity());
		host.stop();
	}

	/** The field boss walking on its map: the mover numbered -10000 among the scene's sprites. */
	private static com.eldato.graphics.Sprite2 bossOnMap(CityScene city)
	{
		for (com.eldato.graphics.Sprite2 sprite : city.enemyManager.sprites)
		{
			if (sprite != null && sprite.kind == 1 && sprite.serial == -10000)
			{
				return sprite;
			}
		}
		return null;
	}
}
