package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;

import host.GameHost;
import host.RoleReplies;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Guild jobs F85 (the guild map), F84 (the guild's rank) and F91/F92 (guild war sign-up, joining, group fights and the
 * final fights) of the leader of guild 501, through one week of server time (factionfight.txt: sign-up until Thursday
 * 12:00, joining until 20:00, group fights until Friday 0:00, the rounds on Friday evening). Another guild's rank (1915,
 * F84) is checked on the search of FactionPanelTest, where the role has no guild.
 */
@RunWith(RobolectricTestRunner.class)
public class FactionFightPanelTest
{
	/** This week's day (Calendar.SUNDAY..SATURDAY) at hour:minute, GMT+8. */
	static long weekTime(int day, int hour, int minute)
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		c.set(Calendar.DAY_OF_WEEK, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The phone is put away and picked up later: on resume the game asks the server time again (359). */
	static void later(GameHost host, long time)
	{
		host.server.setAnswer(359, 1, String.valueOf(time));
		host.controller.pause();
		host.controller.resume();
		assertTrue(host.until(() -> Math.abs(GameData.getServerTime() - time) < 60000, 200));
	}

	@Test
	public void guildMapRankAndGuildWarWeek() throws Exception
	{
		GameHost host = GuildActivityScreenTest.start();
		Partner2 me = GameData.getInstance().roles[GameData.roleIndex];

		// F85 the guild map from its icon: entering sends 1920 and loads the guild's station
		HelpMenuViewTest.tapIcon(host, 46);
		assertTrue(host.until(() -> host.sent(1920) && CityScene.getInstance().factionMapFlag && RoleReplies.loaded() && host.inCity(), 800));
		// on the guild map the guild entry opens the activities hub instead
		assertTrue(CityScene.getInstance().openUI(46, 0, 0));
		assertEquals(53, CityScene.getInstance().state);
		assertEquals(1, host.server.requests().stream().filter(r -> r.cmd == 1920).count());
		assertTrue(host.until(() -> GuildActivityScreen.getSharedInstance().viewState == -1, 100));
		host.tap((Widget) GameHost.field(GuildActivityScreen.getSharedInstance(), "backButton"));
		assertEquals(0, CityScene.getInstance().state);
		assertTrue(CityScene.getInstance().factionMapFlag);
		Widget exit = (Widget) GameHost.field(CityScene.getInstance(), "exitLabel");
		host.frames(3);
		host.tap(exit);
		assertEquals("提示: 是否离开帮派驻地？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(1921) && !CityScene.getInstance().factionMapFlag && RoleReplies.loaded() && host.inCity(), 800));

		// F84 the guild's own rank (1914) on the guild panel
		assertTrue(CityScene.getInstance().openUI(52, 0, 0));
		FactionPanel panel = FactionPanel.getInstance();
		assertTrue(host.until(() -> host.sent(1914) && !panel.requestInFlight && panel.viewState == 2, 300));
		assertEquals(3, panel.factionLevel);
		host.tap((Widget) GameHost.field(panel, "btnTopBack"));
		assertEquals(0, CityScene.getInstance().state);

		// F91 sign-up (Tuesday; the week's sign-up runs until Thursday 12:00): the leader of the level 3 guild signs it up
		// (2451) and views the signed-up guilds (2458)
		later(host, weekTime(Calendar.TUESDAY, 10, 0));
		assertTrue(CityScene.getInstance().openUI(53, 0, 0));
		GuildActivityScreen screen = GuildActivityScreen.getSharedInstance();
		assertTrue(host.until(() -> screen.viewState == -1, 100));
		HelpButton[] items = (HelpButton[]) GameHost.field(screen, "activityItems");
		host.tap(items[5]);
		assertEquals(6, screen.selectedActivity.id);
		host.frames(2);
		assertTrue(screen.signupButton.isShown());
		assertEquals("报名", screen.signupButton.getText());
		host.tap(screen.signupButton);
		assertEquals("帮派战: 报名参加帮派战，|是否报名？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(2451) && host.dialog() != null, 200));
		assertEquals("帮派战: 已经成功报名参加帮派战！", host.dialogText());
		assertEquals(1, me.faction.signupStatus);
		host.tapDialog("okButton");
		// (the host's font metrics put the link over the 报名 button, which the tap reaches too: already signed up)
		host.tap((Widget) GameHost.field(screen, "viewButton"));
		assertTrue(host.until(() -> host.sent(2458) && screen.showSignupDialog, 200));
		if (host.dialog() != null)
		{
			assertEquals("提示: 帮派战已报名", host.dialogText());
			host.tapDialog("okButton");
		}
		assertEquals(2, ((ItemList) GameHost.field(screen, "signupMemberList")).getChildCount());
		host.frames(2);
		host.tap((Widget) GameHost.field(screen, "signupCloseButton"));
		assertFalse(screen.showSignupDialog);

		// F91 joining (Thursday 13:00): 参与, after the line-up warning, joins the war (2452)
		later(host, weekTime(Calendar.THURSDAY, 13, 0));
		host.frames(2);
		assertEquals("参与", screen.signupButton.getText());
		host.tap(screen.signupButton);
		assertEquals("帮派战: 参与时间截止后，您此次帮派战的参战阵容及相关战力将不可更改。", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(2452) && host.dialog() != null, 200));
		assertEquals("帮派战: 成功加入帮派战！", host.dialogText());
		assertTrue(me.factionBattle);
		host.tapDialog("okButton");
		// push 654: 云中子 joins too
		host.server.push(654, "20011");
		assertTrue(host.until(() -> me.faction.members[1].score == 1, 200));

		// F92 group fights (Thursday 21:00): 进入 opens the group panel; push 655 gives the eight groups
		later(host, weekTime(Calendar.THURSDAY, 21, 0));
		// 查看 shows the guild's war info: its rank (1914) and the members who joined (the role and 云中子)
		host.frames(2);
		assertEquals("查看", screen.signupButton.getText());
		host.tap(screen.signupButton);
		assertTrue(host.until(() -> screen.showInfoDialog && !screen.requesting, 200));
		assertEquals(2, host.server.requests().stream().filter(r -> r.cmd == 1914).count());
		assertFalse(host.sent(2304));
		assertEquals(3, screen.teamRank);
		assertEquals(2, screen.teamMemberCount);
		host.frames(2);
		host.tap((Widget) GameHost.field(screen, "infoCloseButton"));
		assertFalse(screen.showInfoDialog);
		host.tap((Widget) GameHost.field(screen, "enterButton"));
		assertEquals(8, screen.panelState);
		FactionBattlePanel groups = FactionBattlePanel.getInstance();
		StringBuilder eight = new StringBuilder("[");
		for (int g = 0; g < 8; g++)
		{
			eight.append(g == 0 ? "" : ",").append("[[").append(501 + g).append(",\"帮").append(g).append("\",\"主").append(g).append("\"],[")
					.append(601 + g).append(",\"盟").append(g).append("\",\"首").append(g).append("\"]]");
		}
		host.server.push(655, eight.append("]").toString());
		assertTrue(host.until(() -> FactionBattlePanel.groupMembers != null && GameHost.field(groups, "groupPages") != null, 200));
		host.frames(2);
		Widget[] pages = (Widget[]) GameHost.field(groups, "groupPages");
		ItemList groupA = ((ItemList[]) GameHost.field(pages[0], "slots"))[0];
		FactionGroupMemberView ours = (FactionGroupMemberView) groupA.getChild(0);
		assertEquals(501, ours.factionId);
		// our guild's members and rank (2453)
		host.tap(ours.nameButton);
		assertTrue(host.until(() -> host.sent(2453) && groups.showFactionInfo, 200));
		assertEquals("501", RoleReplies.last(host, 2453).fields.get("factionId"));
		assertEquals(3, groups.rank);
		assertEquals(2, groups.memberCount);
		host.frames(2);
		host.tap((Widget) GameHost.field(groups, "closeInfoButton"));
		assertFalse(groups.showFactionInfo);
		// its group results (2459), then push 657 adds one
		host.tap(ours.reportButton);
		assertTrue(host.until(() -> host.sent(2459) && groups.showResult, 200));
		assertEquals(2, groups.resultData.length);
		assertEquals("战胜了", groups.resultData[0][1]);
		host.server.push(657, "[\"逍遥阁\",2,\"白虎营\"]");
		assertTrue(host.until(() -> groups.resultData.length == 3, 200));
		assertEquals("惜败于", groups.resultData[2][1]);
		// push 656: guild 602 is out of the groups
		host.server.push(656, "[602]");
		assertTrue(host.until(() -> FactionBattlePanel.containsId(602, FactionBattlePanel.selectedIds), 200));
		host.frames(2);
		// closing the results stops their pushes (2457)
		host.tap((Widget) GameHost.field(groups, "closeResultButton"));
		assertTrue(host.until(() -> host.sent(2457) && !groups.showResult && !groups.requestPending, 200));
		host.tap((Widget) GameHost.field(groups, "backButton"));
		assertEquals(1, screen.panelState);

		// F91 the rounds (Friday 22:30): 进入 opens the fight panel with the eight guilds (2454)
		later(host, weekTime(Calendar.FRIDAY, 22, 30));
		host.tap((Widget) GameHost.field(screen, "enterButton"));
		assertEquals(7, screen.panelState);
		FactionFightPanel fights = FactionFightPanel.instance();
		assertTrue(host.until(() -> host.sent(2454) && !fights.requestPending && FactionFightPanel.factionIds != null, 200));
		assertEquals(508, FactionFightPanel.factionIds[7]);
		host.frames(2);
		// the first quarter-final (guild 1 against guild 5): its results (2455)
		host.tap((Widget) GameHost.field(fights, "sshBtn"));
		assertTrue(host.until(() -> host.sent(2455) && fights.resultPanelVisible && !fights.requestPending, 200));
		assertEquals("501", RoleReplies.last(host, 2455).fields.get("leftId"));
		assertEquals("505", RoleReplies.last(host, 2455).fields.get("rightId"));
		assertEquals(2, fights.battleResults.length);
		// push 652 adds a result while the panel is open
		host.server.push(652, "[\"云中子\",1,\"剑三\",9003]");
		assertTrue(host.until(() -> fights.battleResults.length == 3, 200));
		host.frames(2);
		// replay the first battle (2456)
		BattleRecordView first = (BattleRecordView) fights.battleResultsList.getChild(0);
		host.tap((Widget) GameHost.field(first, "replayButton"));
		assertEquals("帮派战记录: 观看战斗回放|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(2456) && fights.qualifyingsView != null, 200));
		assertEquals("9001", RoleReplies.last(host, 2456).fields.get("battleId"));

		// push 461: a new member joins as an officer (rank, element 4) with 50 in element 8
		host.server.push(461, "[20013,0,\"新人\",30,1,1,1,0,50,0,0,0,0,0]");
		assertTrue(host.until(() -> me.faction.members[me.faction.members.length - 1].id == 20013, 200));
		assertEquals(1, me.faction.members[me.faction.members.length - 1].rank);
		assertEquals(50, me.faction.members[me.faction.members.length - 1].amount);

		host.stop();
	}
}
