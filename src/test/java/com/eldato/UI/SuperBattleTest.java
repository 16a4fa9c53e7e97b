package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static host.RoleReplies.loaded;
import static host.RoleReplies.why;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

import host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E75 brawl (SuperBattle): the brawl screen opens from the city; its sign-up button sends 2002, whose reply signs the role up; a push reaches it; outside the window it shows the kill ranking (2004). */
@RunWith(RobolectricTestRunner.class)
public class SuperBattleTest
{
	@Test
	public void brawlSignUp() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> loaded(), 100));

		HelpMenuViewTest.enterFromHub(host, 41, 57);
		assertTrue(why(host, null), host.until(() -> CityScene.getInstance().state == 57 && SuperBattle.peekInstance() != null
				&& GameHost.field(SuperBattle.peekInstance(), "signUpWidget") != null && loaded(), 300));
		host.frames(5);
		Widget signUp = (Widget) GameHost.field(SuperBattle.peekInstance(), "signUpWidget");
		assertTrue(GameHost.inView(signUp));
		host.tap(signUp);
		assertTrue(why(host, signUp), host.until(() -> host.sent(2002), 200));
		assertTrue(host.until(() -> GameData.getInstance().signedUp, 100));

		// A fight's result pushed to the open brawl screen (301) adds a row to its battle log.
		host.server.push(301, "{\"result\":1,\"oppname\":\"剑心\",\"oppwinning\":0,\"time\":" + System.currentTimeMillis() + "}");
		assertTrue(host.until(() -> GameHost.field(SuperBattle.peekInstance(), "logList") != null
				&& ((ItemList) GameHost.field(SuperBattle.peekInstance(), "logList")).getChildCount() == 1, 200));

		// The kill ranking pushed (302) shows its top three, each with the head of its row's hero type and its level.
		host.server.push(302, "[[20001,\"剑心\",45,7,9],[20002,\"云裳\",44,2,7],[20003,\"青锋\",40,3,5],[20004,\"落霞\",38,4,2]]");
		assertTrue(host.until(() -> GameHost.field(SuperBattle.peekInstance(), "rankList") != null
				&& ((ItemList) GameHost.field(SuperBattle.peekInstance(), "rankList")).getChildCount() == 3, 200));
		host.frames(3);
		KillRankingItem first = (KillRankingItem) ((ItemList) GameHost.field(SuperBattle.peekInstance(), "rankList")).getChildren().get(0);
		assertEquals("剑客", first.role.name);
		assertTrue(GameHost.field(first, "headTexture") != null);
		assertEquals(45, GameHost.field(first, "level"));

		// Opened before the sign-up window (spb.txt's spdtime), the brawl asks the kill ranking (2004) and shows its
		// rows in phase 4, each with the head of its hero type and its level.
		assertEquals("提示: 恭喜您已参加！", host.dialogText());
		host.tapDialog("okButton");

		// The log row's replay (2001) whose reply lacks its initdata ends its loading back on the brawl screen.
		host.server.setAnswer(2001, 1, "{\"result\":1,\"random\":[1]}");
		BattleRecordItem row = (BattleRecordItem) ((ItemList) GameHost.field(SuperBattle.peekInstance(), "logList")).getChildren().get(0);
		host.tap((Widget) GameHost.field(row, "headView"));
		assertEquals("大乱斗记录: 观看与 剑心 战斗回放|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(why(host, null), host.until(() -> host.sent(2001) && SuperBattle.peekInstance().phase == 2 && SuperBattle.peekInstance().loadingView == null, 300));
		assertEquals(null, host.dialog());
		host.tap((Widget) GameHost.field(SuperBattle.peekInstance(), "backWidget"));
		assertTrue(host.until(() -> CityScene.getInstance().state == 0, 100));
		GameData.serverTimeOffset = System.currentTimeMillis() - (SuperBattle.battleTimes[0] - 60000);
		HelpMenuViewTest.enterFromHub(host, 41, 57);
		assertTrue(why(host, null), host.until(() -> host.sent(2004) && SuperBattle.peekInstance().phase == 4, 300));
		host.frames(3);
		ItemList ranking = (ItemList) GameHost.field(SuperBattle.peekInstance(), "nrtRankList");
		assertEquals(3, ranking.getChildCount());
		KillRankingItem second = (KillRankingItem) ranking.getChildren().get(1);
		assertEquals("女侠", second.role.name);
		assertTrue(GameHost.field(second, "headTexture") != null);
		assertEquals(44, GameHost.field(second, "level"));
		host.stop();
	}
}
