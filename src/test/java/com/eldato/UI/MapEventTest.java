package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;

import host.GameHost;
import server.StandInServer;

import static host.RoleReplies.last;
import static host.RoleReplies.loaded;
import static host.RoleReplies.noticed;
import static host.RoleReplies.role;
import static host.RoleReplies.why;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E73 arena (MapEvent) for a level 30 role, opened from its icon (906 gives its rank): the rivals and the log on screen, a rival's card and adding him as a friend, a challenge fought to its result, a replay, a leaderboard row's card (904), the ranking reward claimed (905) and the next one announced (907). */
@RunWith(RobolectricTestRunner.class)
public class MapEventTest
{
	@Test
	public void arenaShowsRivalsAndLogThenChallenges() throws Exception
	{
		GameHost host = new GameHost();
		// 12:31 server time (GMT+8): outside the 20:00-20:15 window in which challenges are refused and the reward held back
		long day = 24L * 3600 * 1000;
		long eight = 8L * 3600 * 1000;
		long noon = (System.currentTimeMillis() + eight) / day * day - eight + (12L * 60 + 31) * 60 * 1000;
		host.server.setAnswer(206, 1, role("\"level\":10,", "\"level\":30,", "\"openfunc\":[19,32]", "\"openfunc\":[19,32,70]", "\"servertime\":${NOW}", "\"servertime\":" + noon));
		host.server.setAnswer(359, 1, String.valueOf(noon));
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> loaded(), 100));

		// E73 arena from its icon: the role has no rank yet (906 asks it); it loads 901/902 and shows the five rivals;
		// a challenge sends 903 with both ranks
		HelpMenuViewTest.tapIcon(host, 19);
		assertTrue(why(host, null), host.until(() -> CityScene.getInstance().state == 19 && MapEvent.instance != null
				&& MapEvent.instance.topIds != null && MapEvent.instance.logIds != null && !MapEvent.instance.busy && loaded(), 600));
		assertTrue(host.sent(906));
		assertEquals(50, GameData.getInstance().roles[GameData.roleIndex].jjcRanking);
		MapEvent arena = MapEvent.instance;
		assertEquals(5, arena.topIds.length);
		assertEquals(20001, arena.topIds[0]);
		assertEquals(1001L, arena.logIds[0]);
		// a rival's row opens his card (325); its 加为好友 adds him as a friend (2202); 返回 closes the card
		int ox = (Integer) GameHost.field(arena, "originX");
		int oy = (Integer) GameHost.field(arena, "originY");
		host.tap(ox + 50, oy + 140);
		assertTrue(host.until(() -> arena.detailDialog != null && arena.detailDialog.state == 2 && loaded(), 300));
		assertEquals("20001", last(host, 325).fields.get("playerId"));
		assertEquals("剑心", arena.detailDialog.players[0].name);
		host.frames(2);
		host.tap(arena.addFriendButton);
		assertTrue(why(host, arena.addFriendButton), host.until(() -> host.sent(2202) && host.dialog() != null, 200));
		assertEquals("提示: 添加好友成功", host.dialogText());
		host.tapDialog("okButton");
		assertEquals(20001, GameData.getInstance().partnerList[GameData.getInstance().partnerList.length - 1].getId());
		// 返回's tap leaves no error in the game's error log (the touch handler logs what it catches)
		File errors = new File(Tools.getBaseFile().getParent(), "logs/error" + Tools.getToday() + ".log");
		long logged = errors.length();
		host.tap(arena.extraButton);
		assertTrue(host.until(() -> arena.detailDialog == null && !arena.busy, 20));
		assertEquals(logged, errors.length());

		Button2[] challenge = (Button2[]) GameHost.field(arena, "challengeButtons");
		host.tap(challenge[0]);
		assertTrue(why(host, challenge[0]), host.until(() -> host.sent(903), 200));
		StandInServer.Request r = last(host, 903);
		assertEquals("20001", r.fields.get("targetId"));
		assertEquals("50", r.fields.get("selfRank"));
		assertEquals("45", r.fields.get("targetRank"));
		assertTrue(host.until(() -> arena.state == MapEvent.stateResult, 300));
		// the shipped battle is fought to its result screen (won); 返回 leads back to the arena
		assertTrue(why(host, null), host.until(() -> arena.subState == 4, 3000));
		host.frames(2);
		host.tap(arena.closeButton);
		assertTrue(host.until(() -> arena.state == MapEvent.stateMain && !arena.busy && loaded(), 600));
		host.frames(3);

		// a log line offers its replay (908), which plays to its result
		host.tap(ox + 500, oy + 138 + (Integer) GameHost.field(arena, "fontHeight"));
		assertEquals("竞技场: 观看这场战斗的录像？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(908) && arena.state == MapEvent.stateReplay, 300));
		assertEquals("1001", last(host, 908).fields.get("logId"));
		assertTrue(why(host, null), host.until(() -> arena.subState == 4 && arena.battleReport != null, 3000));
		host.frames(2);
		host.tap(arena.confirmButton);
		assertTrue(host.until(() -> arena.state == MapEvent.stateMain, 100));

		// 排行榜 shows the leaderboard (904); a tap on a row's head opens that player's card (325): his id, his name;
		// 返回 closes the card, the leaderboard's 返回 leads back to the arena
		host.frames(2);
		host.tap((Button2) GameHost.field(arena, "rankButton"));
		assertTrue(host.until(() -> host.sent(904) && arena.rankList != null, 200));
		host.frames(2);
		Widget row = arena.rankList.getChild(1);
		host.tap(row.getX() + 100, row.getY() + row.getHeight2() / 2);
		assertTrue(host.until(() -> arena.detailDialog != null && arena.detailDialog.state == 2 && loaded(), 300));
		assertEquals(String.valueOf(GameHost.field(row, "playerId")), last(host, 325).fields.get("playerId"));
		assertEquals(GameHost.field(row, "playerName"), arena.detailDialog.players[0].name);
		host.frames(2);
		host.tap(arena.extraButton);
		assertTrue(host.until(() -> arena.detailDialog == null && !arena.busy, 20));
		host.tap(arena.nextButton);
		assertTrue(host.until(() -> arena.uiState == 10 && arena.rankList == null, 20));

		// 领取奖励 claims the role's waiting ranking reward (905: 500 silver, 20 reputation) and clears the arena icon's mark
		// (set at login); 确定 closes its notice, and a second tap shows the countdown to the next reward and asks nothing
		IconButton mark = FunctionMenu.getInstance().findFunction(19);
		assertTrue(mark.blinking);
		int money = GameData.getInstance().getMoney();
		int reputation = GameData.getInstance().getReputation();
		host.frames(2);
		host.tap(arena.claimButton);
		assertTrue(why(host, arena.claimButton), host.until(() -> host.sent(905) && arena.uiState == 12 && !arena.busy, 200));
		assertEquals(money + 500, GameData.getInstance().getMoney());
		assertEquals(reputation + 20, GameData.getInstance().getReputation());
		assertFalse(mark.blinking);
		host.frames(2);
		host.tap((Button2) GameHost.field(arena, "rewardOkButton"));
		host.frames(2);
		host.tap(arena.claimButton);
		assertTrue(host.dialogText(), host.dialogText().startsWith("竞技场: 距离下次领奖"));
		host.tapDialog("okButton");
		assertEquals(1, host.server.requests().stream().filter(q -> q.cmd == 905).count());

		// the countdown ends 15 minutes after the issue time; set as for an issue time 2 seconds short of 15 minutes back
		// (about 12:16, outside 20:00-20:15), its end asks 907 for the next one: 20:00 with a reward waiting, which marks
		// the arena and queues its notice; the countdown runs again until 20:15, so 907 is asked once
		GameData.getInstance().jjcTimer.restart(2000);
		assertTrue(host.until(() -> host.sent(907) && mark.blinking && noticed("您的<0xffff0000>竞技场奖励</>还未领取，赶快去拿取丰厚奖励吧。"), 1000));
		host.frames(30);
		assertEquals(1, host.server.requests().stream().filter(q -> q.cmd == 907).count());
		host.stop();
	}
}
