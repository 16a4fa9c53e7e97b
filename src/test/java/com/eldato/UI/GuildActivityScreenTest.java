package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MainActivity;
import com.eldato.XianMo_OL.Partner2;

import host.GameHost;
import host.RoleReplies;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Guild jobs F86-F90 from the guild activities hub (fn 53) of a role in guild 501: welfare, incense, cleaning, flip cards
 * and team battles, with their rules (welfare once a day, the cleaning cooldown, a lone team cannot start, a refused join).
 */
@RunWith(RobolectricTestRunner.class)
public class GuildActivityScreenTest
{
	/** The shipped role, which leads guild 逍遥阁 (501, level 3) with two more members, from the start to the city. */
	static GameHost start() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> RoleReplies.loaded(), 100));
		return host;
	}

	@Test
	public void welfareIncenseCleaningFlipCardsAndTeamBattles() throws Exception
	{
		GameHost host = start();
		Partner2 me = GameData.getInstance().roles[GameData.roleIndex];
		assertEquals(501, me.factionId);
		assertNotNull(me.faction);

		assertTrue(CityScene.getInstance().openUI(53, 0, 0));
		GuildActivityScreen screen = GuildActivityScreen.getSharedInstance();
		assertTrue(host.until(() -> screen.viewState == -1, 100));
		HelpButton[] items = (HelpButton[]) GameHost.field(screen, "activityItems");
		Widget enter = (Widget) GameHost.field(screen, "enterButton");

		// F87 welfare (activity 2): 领取 opens the reward, its button claims it (1918); a level 3 guild gives 120000 copper
		long money = GameData.getInstance().getMoney();
		host.tap(items[1]);
		assertEquals(2, screen.selectedActivity.id);
		host.tap(enter);
		assertTrue(screen.showReward);
		host.frames(2);
		host.tap((Widget) GameHost.field(screen, "claimButton"));
		assertTrue(host.until(() -> host.sent(1918) && me.factionWelfare, 300));
		assertEquals(money + 120000, GameData.getInstance().getMoney());
		assertFalse(screen.showReward);
		// the copper toast fades out
		assertTrue(host.dialogText(), host.until(() -> host.dialog() == null, 300));
		// once a day: a second claim is refused
		host.tap(enter);
		assertEquals("提示: 已领取", host.dialogText());
		assertFalse(screen.showReward);
		host.tapDialog("okButton");

		// F88 incense (activity 4): the copper incense (level 1) after its confirm sends 1919 and costs 5000; before it the
		// gold incense (level 2) needs VIP privilege 0, which the shipped VIP-0 role has not bought: refused, nothing sent
		host.tap(items[3]);
		host.tap(enter);
		assertEquals(4, screen.panelState);
		assertTrue(host.until(() -> IncenseOfferingPanel.getInstance() != null && ((Widget) GameHost.field(IncenseOfferingPanel.getInstance(), "offerButton1")).getY() > 0, 100));
		host.tap((Widget) GameHost.field(IncenseOfferingPanel.getInstance(), "offerButton2"));
		assertEquals("提示: VIP等级不足", host.dialogText());
		assertFalse(host.sent(1919));
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(IncenseOfferingPanel.getInstance(), "offerButton1"));
		assertEquals("上香: 使用5000铜钱上普通上香|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> me.offerLevel == 1, 200));
		assertEquals("1", RoleReplies.last(host, 1919).fields.get("level"));
		assertEquals(money + 120000 - 5000, GameData.getInstance().getMoney());
		assertEquals("提示: 上香成功，声望+100，功勋+10", host.dialogText());
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(IncenseOfferingPanel.getInstance(), "backButton"));
		assertEquals(1, screen.panelState);

		// F89 cleaning (activity 3): one single clean (1922, mode 0) of a level 3 guild adds 14 merit
		int con = me.factionCon;
		host.tap(items[2]);
		host.tap(enter);
		assertEquals(15, screen.lastState);
		assertTrue(host.until(() -> FactionCleanDialog.getInstance() != null && FactionCleanDialog.getInstance().singleButton != null
				&& FactionCleanDialog.getInstance().singleButton.getY() > 0, 100));
		host.tap(FactionCleanDialog.getInstance().singleButton);
		assertTrue(host.until(() -> host.dialog() != null, 200));
		assertEquals("0", RoleReplies.last(host, 1922).fields.get("mode"));
		assertEquals("提示: 恭喜你，功勋增加14点", host.dialogText());
		assertEquals(con + 14, me.factionCon);
		assertEquals(1, me.factionCleanCount);
		host.tapDialog("okButton");
		// the next clean waits for its cooldown
		host.tap(FactionCleanDialog.getInstance().singleButton);
		assertEquals("提示: 冷却时间未到！", host.dialogText());
		host.tapDialog("okButton");
		assertEquals(1, host.server.requests().stream().filter(r -> r.cmd == 1922).count());
		host.tap((Widget) GameHost.field(FactionCleanDialog.getInstance(), "closeButton"));
		assertEquals(-10, screen.lastState);

		// F90 flip cards (activity 7): the view asks the flipped slots (1924) and records (1925); flipping slot 0 (1923) gives reward 1, 1000 copper
		host.tap(items[6]);
		host.tap(enter);
		assertEquals(6, screen.panelState);
		assertTrue(host.until(() -> host.sent(1924) && host.sent(1925) && FactionTurnView.getInstance().slots != null && FactionTurnView.getInstance().slots[0].getY() > 0
				&& !FactionTurnView.getInstance().requestPending, 200));
		FactionTurnView turn = FactionTurnView.getInstance();
		long before = GameData.getInstance().getMoney();
		host.tap(turn.slots[0]);
		assertEquals("翻翻乐: 确定要翻该格子？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.dialogText(), host.until(() -> "提示: 恭喜你翻到1000铜钱".equals(host.dialogText()), 300));
		assertEquals(before + 1000, GameData.getInstance().getMoney());
		host.tapDialog("okButton");
		assertEquals("0", RoleReplies.last(host, 1923).fields.get("slot"));
		assertEquals("1", turn.rewardTexts[0]);
		// push 466: another member's flip ([member, reward, slot]) heads the record
		host.server.push(466, "[20011,2,4]");
		assertTrue(host.until(() -> turn.rewardTexts.length == 4 && host.dialog() != null, 200));
		assertEquals("2", turn.rewardTexts[0]);
		assertEquals("云中子翻到", turn.slotLabels[0]);
		assertEquals("提示: 云中子翻到声望", host.dialogText());
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(turn, "backButton"));
		assertEquals(1, screen.panelState);
		// opened again, the new view gets the next 466; the closed one gets nothing
		host.tap(enter);
		assertTrue(host.until(() -> FactionTurnView.getInstance() != null && FactionTurnView.getInstance().slots != null && !FactionTurnView.getInstance().requestPending, 200));
		FactionTurnView again = FactionTurnView.getInstance();
		host.server.push(466, "[20011,2,5]");
		assertTrue(host.until(() -> again.slotRules != null && again.slotRules[again.slotRules.length - 1][1] == 5 && host.dialog() != null, 200));
		assertNull(turn.rewardTexts);
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(again, "backButton"));
		assertEquals(1, screen.panelState);

		// F86 team battles (activity 1): the team list (2307) shows 云中子's team and the boss to fight
		host.tap(items[0]);
		host.tap(enter);
		assertTrue(host.until(() -> host.sent(2307) && !screen.requesting && screen.teamPanel != null, 200));
		assertEquals(12, screen.lastState);
		assertEquals(1, me.faction.teamBattles.length);
		assertEquals("云中子", me.faction.teamBattles[0].cropName);
		// pushes 551 (风清扬 builds a team for boss 1) and 555 (he disbands it)
		host.server.push(551, "20012,1");
		assertTrue(host.until(() -> me.faction.teamBattles.length == 2, 200));
		assertEquals("风清扬", me.faction.teamBattles[1].cropName);
		assertEquals("山贼", me.faction.teamBattles[1].unitName);
		host.server.push(555, "20012");
		assertTrue(host.until(() -> me.faction.teamBattles.length == 1, 200));
		// a repeated 555 for the gone team keeps 云中子's: 风清扬's next team is the second again
		host.server.push(555, "20012");
		host.server.push(551, "20012,1");
		assertTrue(host.until(() -> me.faction.teamBattles != null && me.faction.teamBattles.length == 2, 200));
		assertEquals("云中子", me.faction.teamBattles[0].cropName);
		host.server.push(555, "20012");
		assertTrue(host.until(() -> me.faction.teamBattles.length == 1, 200));
		// joining 云中子's team is refused by the server: its message is shown and the list stays
		host.server.answerFirst(2302, 0, "队伍已满");
		host.frames(2);
		ItemList teams = (ItemList) GameHost.field(screen.teamPanel, "teamPanel");
		host.tap((Widget) GameHost.field(teams.getChild(0), "joinButton"));
		assertTrue(host.until(() -> host.sent(2302) && host.dialog() != null, 200));
		assertEquals("20011", RoleReplies.last(host, 2302).fields.get("leaderId"));
		assertEquals("帮派组队战: 队伍已满", host.dialogText());
		assertEquals(12, screen.lastState);
		host.tapDialog("okButton");
		// create a team against the boss (2301)
		ItemList bosses = (ItemList) GameHost.field(screen.teamPanel, "bossPanel");
		Widget create = (Widget) GameHost.field(bosses.getChild(0), "createButton");
		host.tap(create);
		assertTrue(RoleReplies.why(host, create), host.until(() -> host.sent(2301) && screen.lastState == 13, 200));
		assertEquals("1", RoleReplies.last(host, 2301).fields.get("boss"));
		assertEquals(me.getRoleId(), screen.currentTeam.cropId);
		assertEquals(2, me.faction.teamBattles.length);
		host.frames(3);
		// alone, the start is refused
		host.tap((Widget) GameHost.field(screen, "startButton"));
		assertEquals("帮派活动: 队伍人数不足，无法开始战斗", host.dialogText());
		host.tapDialog("okButton");
		// gather the members (2308)
		host.tap((Widget) GameHost.field(screen, "collectButton"));
		assertTrue(host.until(() -> host.sent(2308) && host.dialog() != null, 200));
		assertEquals("帮派活动: 召集令已发出，请耐心等待", host.dialogText());
		host.tapDialog("okButton");
		// push 552: 风清扬 joins; push 554: he leaves again
		host.server.push(552, me.getRoleId() + ",20012");
		assertTrue(host.until(() -> host.dialog() != null, 200));
		assertEquals(20012, screen.currentTeam.plotIndex);
		assertEquals("帮派组队战: <0xff9afc00>风清扬</> 加入队伍", host.dialogText());
		host.tapDialog("okButton");
		host.server.push(554, "20012");
		assertTrue(host.until(() -> host.dialog() != null, 200));
		assertEquals("帮派活动: 风清扬离开队伍", host.dialogText());
		assertEquals(-1, screen.currentTeam.plotIndex);
		host.tapDialog("okButton");
		// the leader quits: after the confirm the team is disbanded (2306)
		host.tap((Widget) GameHost.field(screen, "quitTeamButton"));
		assertEquals("降妖除魔: 退出将会解散队伍|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(2306) && screen.lastState == -10, 200));
		assertEquals(1, me.faction.teamBattles.length);
		// a new team summons a helper for 50 gold and fights at once (2304); its result frame leads back to the hub
		host.tap(enter);
		assertTrue(host.until(() -> screen.lastState == 12 && screen.teamPanel != null && !screen.requesting, 200));
		host.frames(2);
		bosses = (ItemList) GameHost.field(screen.teamPanel, "bossPanel");
		host.tap((Widget) GameHost.field(bosses.getChild(0), "createButton"));
		assertTrue(host.until(() -> screen.lastState == 13 && !screen.requesting, 200));
		host.frames(3);
		int gold = GameData.getInstance().getGoldHammer();
		host.tap((Widget) GameHost.field(screen, "summonButton"));
		assertEquals("降妖除魔: 召唤1名助手立即开始战斗|将消耗50金锭|是否确定召唤？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(2304) && screen.panelState == 2, 200));
		assertEquals(gold - 50, GameData.getInstance().getGoldHammer());
		assertTrue(host.until(() -> screen.loadStep >= 3 && screen.battle != null, 400));
		host.tap((Widget) GameHost.field(screen, "skipButton"));
		assertTrue(host.until(() -> screen.loadStep == 4 || screen.loadStep == 5, 600));
		host.frames(2);
		host.tap((Widget) GameHost.field(screen, "battleBackButton"));
		assertEquals(1, screen.panelState);
		assertEquals(-10, screen.lastState);
		assertEquals(1, me.faction.teamBattles.length);
		// joining 云中子's team (2302) puts the role in it; leaving it (2305) frees the place again
		host.tap(enter);
		assertTrue(host.until(() -> screen.lastState == 12 && screen.teamPanel != null && !screen.requesting, 200));
		host.frames(2);
		teams = (ItemList) GameHost.field(screen.teamPanel, "teamPanel");
		host.tap((Widget) GameHost.field(teams.getChild(0), "joinButton"));
		assertTrue(host.until(() -> screen.lastState == 13 && !screen.requesting, 200));
		assertEquals(me.getRoleId(), me.faction.teamBattles[0].plotIndex);
		host.frames(3);
		host.tap((Widget) GameHost.field(screen, "quitTeamButton"));
		assertEquals("降妖除魔: 退出将会离开队伍|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(2305) && screen.lastState == -10 && !screen.requesting, 200));
		assertEquals("20011", RoleReplies.last(host, 2305).fields.get("leaderId"));
		// joined again, the leader starts the fight: push 553 brings the battle to the member
		host.tap(enter);
		assertTrue(host.until(() -> screen.lastState == 12 && screen.teamPanel != null && !screen.requesting, 200));
		host.frames(2);
		teams = (ItemList) GameHost.field(screen.teamPanel, "teamPanel");
		host.tap((Widget) GameHost.field(teams.getChild(0), "joinButton"));
		assertTrue(host.until(() -> screen.lastState == 13 && !screen.requesting, 200));
		String box = "1,500,500,50,50,50,10,5,5,5,5,5,5,20,50,20,1,5,5,1,50,20,50]";
		host.server.push(553, "{\"result\":1,\"random\":[" + "3,7,1,9,4,6,2,8,5,0,".repeat(60) + "1],\"initdata\":{\"selfpower\":100,\"enemypower\":100,"
				+ "\"selfbox\":[[\"20011\",1,\"云中子\"," + box + ",[\"" + me.getRoleId() + "\",1,\"" + me.name + "\"," + box + "],"
				+ "\"enemybox\":[[\"e1\",1,\"山贼\"," + box + "],\"selfpos\":[1,2],\"enemypos\":[1]}}");
		assertTrue(host.until(() -> host.dialog() != null && screen.panelState == 2, 200));
		assertEquals("帮派组队战: 战斗开始!", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> screen.loadStep >= 3 && screen.battle != null, 400));
		host.tap((Widget) GameHost.field(screen, "skipButton"));
		assertTrue(host.until(() -> screen.loadStep == 4 || screen.loadStep == 5, 600));
		host.frames(2);
		host.tap((Widget) GameHost.field(screen, "battleBackButton"));
		assertEquals(1, screen.panelState);

		host.stop();
	}
}
