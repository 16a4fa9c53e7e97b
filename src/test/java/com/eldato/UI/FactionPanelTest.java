package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guild jobs F82 (list, apply, search, create) and F83 (management: the notice) for the shipped guildless role (its copper pays for the guild). */
@RunWith(RobolectricTestRunner.class)
public class FactionPanelTest
{
	@Test
	public void listApplySearchCreateThenEditTheNotice() throws Exception
	{
		GameHost host = new GameHost();
		host.server.setAnswer(206, 1, RoleReplies.role("\"factionid\":501,\"factionname\":\"逍遥阁\",\"factionjob\":2,", ""));
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> RoleReplies.loaded(), 100));
		Partner2 me = GameData.getInstance().roles[GameData.roleIndex];

		// F82 the list (1912) of a role without a guild, from the guild icon (46)
		HelpMenuViewTest.tapIcon(host, 46);
		assertTrue(RoleReplies.why(host, null), host.until(() -> FactionPanel.getInstance() != null && FactionPanel.getInstance().viewState == 1
				&& FactionPanel.getInstance().factionList != null && !FactionPanel.getInstance().requestInFlight, 600));
		FactionPanel panel = FactionPanel.getInstance();
		assertEquals(52, CityScene.getInstance().state);
		assertEquals(2, panel.factionList.length);
		assertEquals("逍遥阁", panel.factionList[0].name);

		// apply to the selected (first) guild: 1902 with its id, which joins the role's applications
		host.tap((Widget) GameHost.field(panel, "btnApply"));
		assertTrue(RoleReplies.why(host, (Widget) GameHost.field(panel, "btnApply")), host.until(() -> host.sent(1902) && !panel.requestInFlight, 200));
		assertEquals("501", RoleReplies.last(host, 1902).fields.get("factionId"));
		assertEquals(501, me.applyIds[0]);
		assertEquals("提示: 申请已发送！", host.dialogText());
		host.tapDialog("okButton");

		// search by name (1916): the one match replaces the list
		host.tap(panel.inputFactionName);
		host.type("天剑门");
		host.tap((Widget) GameHost.field(panel, "btnSearch"));
		assertTrue(RoleReplies.why(host, (Widget) GameHost.field(panel, "btnSearch")), host.until(() -> host.sent(1916) && !panel.requestInFlight, 200));
		assertEquals("天剑门", RoleReplies.last(host, 1916).fields.get("factionName"));
		assertEquals(1, panel.factionList.length);
		assertEquals("天剑门", panel.factionList[0].name);
		// F84 the found guild's rank (1915), shown on its card
		assertTrue(host.until(() -> host.sent(1915) && panel.selfContribution == 1 && !panel.requestInFlight, 200));
		assertEquals("501", RoleReplies.last(host, 1915).fields.get("factionId"));

		// create (1901): a refused name keeps the role guildless, an accepted one makes it the leader
		host.server.answerFirst(1901, 0, "帮派名已存在");
		assertTrue(GameHost.inView(panel.factionIconButton));
		host.tap(panel.factionIconButton);
		assertTrue(panel.createDialogOpen);
		host.tap(panel.inputNewFactionName);
		host.type("凌云阁");
		host.tap((Widget) GameHost.field(panel, "btnCreateConfirm"));
		assertTrue(host.until(() -> host.dialog() != null, 200));
		assertEquals("提示: 帮派名已存在", host.dialogText());
		assertEquals(0, me.factionId);
		host.tapDialog("okButton");
		long copper = GameData.getInstance().getMoney();
		host.tap(panel.factionIconButton);
		host.tap(panel.inputNewFactionName);
		host.type("凌云阁");
		host.tap((Widget) GameHost.field(panel, "btnCreateConfirm"));
		assertTrue(host.until(() -> host.dialog() != null, 200));
		assertEquals("提示: 帮派创建成功！", host.dialogText());
		assertEquals("凌云阁", RoleReplies.last(host, 1901).fields.get("factionName"));
		assertEquals(5001, me.factionId);
		assertEquals(copper - 100000, GameData.getInstance().getMoney());
		assertEquals("凌云阁", me.factionName);
		assertEquals(2, panel.viewState);
		host.tapDialog("okButton");

		// F83 management tab: the leader edits the notice (1905)
		host.tap(panel.tabManage);
		assertTrue(RoleReplies.why(host, panel.tabManage) + " view " + panel.viewState + " popup " + panel.applyPopupOpen + " " + panel.memberMenuOpen + " " + panel.photoDialogOpen,
				host.until(() -> panel.viewState == 4 && GameHost.field(panel, "noticeEditButton") != null, 100));
		host.tap((Widget) GameHost.field(panel, "noticeEditButton"));
		assertTrue(panel.applyPopupOpen);
		host.tap(panel.inputPublicNotice);
		host.type("今晚八点帮战");
		host.tap((Widget) GameHost.field(panel, "btnConfirmPopup"));
		assertTrue(host.until(() -> host.sent(1905) && !panel.requestInFlight, 200));
		assertEquals("今晚八点帮战", RoleReplies.last(host, 1905).fields.get("notice"));
		assertFalse(panel.applyPopupOpen);
		host.stop();
	}
}
