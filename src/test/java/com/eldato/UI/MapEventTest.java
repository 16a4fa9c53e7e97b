package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

import host.GameHost;
import server.StandInServer;

import static host.RoleReplies.last;
import static host.RoleReplies.loaded;
import static host.RoleReplies.role;
import static host.RoleReplies.why;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E73 arena (MapEvent) for a level 30 role with an arena rank: the rivals and the log on screen, a challenge. */
@RunWith(RobolectricTestRunner.class)
public class MapEventTest
{
	@Test
	public void arenaShowsRivalsAndLogThenChallenges() throws Exception
	{
		GameHost host = new GameHost();
		// 12:31 server time (GMT+8): outside the 20:00-20:15 window in which challenges are refused
		long day = 24L * 3600 * 1000;
		long eight = 8L * 3600 * 1000;
		long noon = (System.currentTimeMillis() + eight) / day * day - eight + (12L * 60 + 31) * 60 * 1000;
		host.server.setAnswer(206, 1, role("\"level\":1,", "\"level\":30,\"jjcrank\":50,", "\"openfunc\":[]", "\"openfunc\":[32]", "\"servertime\":${NOW}", "\"servertime\":" + noon));
		host.server.setAnswer(359, 1, String.valueOf(noon));
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> loaded(), 100));
		assertEquals(50, GameData.getInstance().roles[GameData.roleIndex].jjcRanking);

		// E73 arena: it loads 901/902 and shows the five rivals; a challenge sends 903 with both ranks
		assertTrue(CityScene.getInstance().openUI(19, 0, 0));
		assertTrue(why(host, null), host.until(() -> CityScene.getInstance().state == 19 && MapEvent.instance != null
				&& MapEvent.instance.topIds != null && MapEvent.instance.logIds != null && !MapEvent.instance.busy && loaded(), 600));
		MapEvent arena = MapEvent.instance;
		assertEquals(5, arena.topIds.length);
		assertEquals(20001, arena.topIds[0]);
		assertEquals(1001L, arena.logIds[0]);
		Button2[] challenge = (Button2[]) GameHost.field(arena, "challengeButtons");
		host.tap(challenge[0]);
		assertTrue(why(host, challenge[0]), host.until(() -> host.sent(903), 200));
		StandInServer.Request r = last(host, 903);
		assertEquals("20001", r.fields.get("targetId"));
		assertEquals("50", r.fields.get("selfRank"));
		assertEquals("45", r.fields.get("targetRank"));
		assertTrue(host.until(() -> arena.state == MapEvent.stateResult, 300));
		host.stop();
	}
}
