/*
 * Drives race betting end to end on the emulated game host. It logs the shipped guest role into
 * the city, enters the race from the 活动 hub and opens the first tier's detail. It then checks that
 * every lane's stake button lies in view, stakes on the last lane, and checks the fields of the
 * request that goes out.
 */
package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static host.RoleReplies.last;
import static host.RoleReplies.loaded;
import static host.RoleReplies.why;

import com.eldato.XianMo_OL.CityScene;

import host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E74 race betting (GameContext): the race record (1404) on screen, a stake on the last lane of the first tier (1402). */
@RunWith(RobolectricTestRunner.class)
public class GameContextTest
{
	@Test
	public void raceRecordThenAStake() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> loaded(), 100));

		// Taps hub 41's icon, then the 进入 of its row 22, which should put the city in state 22.
		HelpMenuViewTest.enterFromHub(host, 41, 22);
		// A one-element array lets the wait lambda store the instance, since a lambda cannot
		// assign a local variable.
		GameContext[] race = new GameContext[1];
		assertTrue(why(host, null), host.until(() -> CityScene.getInstance().state == 22 && (race[0] = GameContext.getInstance()) != null
				&& race[0].isShown() && !GameContext.busy && loaded(), 600));
		Widget[] tiers = (Widget[]) GameHost.field(race[0], "tierButtons");
		host.tap(tiers[0]);
		assertTrue(why(host, tiers[0]) + " stage " + race[0].stage, host.until(() -> race[0].stage == race[0].STAGE_DETAIL, 100));
		Widget[] stakes = (Widget[]) GameHost.field(race[0], "stakeButtons");
		host.frames(2);
		// The six lanes' stake buttons all lie on the view (lanes are spaced by the player card's width).
		for (Widget stake : stakes)
		{
			assertTrue(stake.getX() + "," + stake.getY(), GameHost.inView(stake));
		}
		// Index 5 is the sixth lane, so the request below must carry lane "6": lanes are sent
		// counted from 1.
		host.tap(stakes[5]);
		assertTrue(why(host, stakes[5]), host.until(() -> host.dialog() != null, 100));
		host.tapDialog("okButton");
		// Nothing goes out until the dialog's confirm.
		assertTrue(why(host, null), host.until(() -> host.sent(1402), 200));
		// Tier index 0 is sent as race number 1.
		assertEquals("1", last(host, 1402).fields.get("raceNo"));
		assertEquals("6", last(host, 1402).fields.get("lane"));
		host.stop();
	}
}
