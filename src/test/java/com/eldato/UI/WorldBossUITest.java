package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E78 world boss: the city's boss icon at 12:31 (GMT+8) joins the boss map (2351), shows its data (2354) and takes a damage push (601). */
@RunWith(RobolectricTestRunner.class)
public class WorldBossUITest
{
	@Test
	public void joinTheWorldBossAndTakeADamagePush() throws Exception
	{
		GameHost host = new GameHost();
		long day = 24L * 3600 * 1000;
		long eight = 8L * 3600 * 1000;
		long noon = (System.currentTimeMillis() + eight) / day * day - eight + (12L * 60 + 31) * 60 * 1000;
		host.server.setAnswer(206, 1, RoleReplies.role("\"servertime\":${NOW}", "\"servertime\":" + noon, "\"lowmemory\":0,", "\"lowmemory\":0,\"worldboss\":{\"boss\":[5000000,5000000,0,0]},"));
		host.server.setAnswer(359, 1, String.valueOf(noon));
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> RoleReplies.loaded(), 100));

		IconButton boss = FunctionMenu.getInstance().findFunction(47);
		assertNotNull(boss);
		Widget icon = (Widget) GameHost.field(boss, "iconWidget");
		host.tap(icon);
		boolean joined = host.until(() -> WorldBossUI.getInstance() != null && host.sent(2351) && host.sent(2354)
				&& GameData.getInstance().bossHp == 4876544 && RoleReplies.loaded(), 800);
		assertTrue(RoleReplies.why(host, icon) + " boss map " + CityScene.getInstance().bossActive + " hp " + GameData.getInstance().bossHp, joined);
		assertEquals(WorldBossUI.BOSS_TYPE_1, WorldBossUI.bossType);

		// push 601: "damage,hits" of the others' blows lowers the boss's hp
		host.server.push(601, "100000,2");
		assertTrue(host.until(() -> GameData.getInstance().bossHp == 4776544, 300));

		host.stop();
	}
}
