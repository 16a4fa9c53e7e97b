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

/** E78 world boss: the city's boss icon at 12:31 (GMT+8) joins the boss map (2351), shows its data (2354), takes a damage push (601)
 * and walking into the boss fights it (2352) to its end. */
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

		// walking into the boss (tap it on the map) asks for the fight (2352): a refusal shows the server's text and
		// lets the player walk and try again; the next fight loads and runs to its end, and its damage (123456) comes off the
		// boss's hp. The fight's reply carries enough of the server's randoms for the whole replay
		host.server.setAnswer(2352, 1, "{\"result\":2,\"damage\":123456,\"random\":[${copyRandoms}],\"initdata\":{\"selfpower\":100,\"selfbox\":[],\"selfpos\":[],\"enemypower\":100,\"enemybox\":[[\"b1\",1,\"赤炎妖王\",1,60,4876544,5000000,5000000,300,300,50,20,10,20,30,5,10,10,10,1,800,400,800,400,800,400]],\"enemypos\":[5],\"selfpid\":${roleId},\"enemypid\":0},\"battledata\":\"\"}");
		host.server.answerFirst(2352, 0, "复活时间未到，不能挑战BOSS");
		CityScene city = CityScene.getInstance();
		com.eldato.graphics.Sprite2 bossSprite = bossOnMap(city);
		assertNotNull(bossSprite);
		host.tap(bossSprite.posX - city.cameraX, bossSprite.posY - city.cameraY);
		WorldBossUI ui = WorldBossUI.getInstance();
		assertTrue(RoleReplies.why(host, null) + " boss at " + bossSprite.posX + "," + bossSprite.posY, host.until(() -> host.sent(2352) && host.dialog() != null, 600));
		assertEquals("提示: 复活时间未到，不能挑战BOSS", host.dialogText());
		assertEquals(4776544, GameData.getInstance().bossHp);
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.dialog() == null && !ui.waiting, 100));
		int asked = host.server.requests().size();
		host.frames(10);
		host.tap(bossSprite.posX - city.cameraX, bossSprite.posY - city.cameraY);
		assertTrue(RoleReplies.why(host, null) + " in battle " + ui.inBattle, host.until(() -> host.server.requests().subList(asked, host.server.requests().size()).stream().anyMatch(r -> r.cmd == 2352), 600));
		assertTrue(RoleReplies.why(host, null) + " load " + GameHost.field(ui, "loadStep") + " phase " + ui.battlePhase,
				host.until(() -> GameHost.field(ui, "battle") != null && ui.battlePhase >= 3, 800));
		com.eldato.XianMo_OL.BattleManager2 battle = (com.eldato.XianMo_OL.BattleManager2) GameHost.field(ui, "battle");
		assertTrue(battle.units.length >= 2);
		assertTrue(RoleReplies.why(host, null) + " phase " + ui.battlePhase, host.until(() -> ui.battlePhase == 5, 3000));
		assertTrue(battle.roundCount >= 1);
		assertEquals(4776544 - 123456, GameData.getInstance().bossHp);

		host.stop();
	}

	/** The world boss walking on its map: the mover numbered -1 among the scene's sprites. */
	private static com.eldato.graphics.Sprite2 bossOnMap(CityScene city)
	{
		for (com.eldato.graphics.Sprite2 sprite : city.enemyManager.sprites)
		{
			if (sprite != null && sprite.kind == 1 && sprite.serial == -1)
			{
				return sprite;
			}
		}
		return null;
	}
}
