package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

import host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings (fn 23): the toggles, problem feedback, account management, the service phone and changing the server (jobs H101-H105). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackMenuTest
{
	@Test
	public void settingsTogglesAccountFeedbackAndChangeServer() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		host.login("guest1", "123456");
		host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500);
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		host.frames(20);

		// This build's channel is "017" (the platform's own account menu); the account page is built for
		// the "001" channel: the settings are opened as that build has them.
		App.serverChannelId = "001";
		// The settings icon sits in the folding function menu: unfold it, then tap the icon.
		IconButton settings = FunctionMenu.getInstance().findFunction(23);
		Widget icon = (Widget) GameHost.field(settings, "iconWidget");
		host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "collapsedMenu"));
		host.frames(20);
		assertTrue(icon.getX() > 0);
		host.tap(icon);
		assertTrue(host.until(() -> FeedbackMenu.getCurrent() != null && !FeedbackMenu.getCurrent().isRemoved(), 100));
		FeedbackMenu menu = FeedbackMenu.getCurrent();
		host.frames(3);

		// Music: a local switch.
		boolean music = CityScene.cfgSoundEnabled;
		host.tap((Widget) GameHost.field(menu, "musicToggle"));
		assertEquals(!music, CityScene.cfgSoundEnabled);

		// Receive system messages: asks the server (2104, code 1 = receive); the reply turns it on.
		boolean receive = CityScene.debugFlagG;
		host.tap((Widget) GameHost.field(menu, "receiveMessageToggle"));
		assertTrue(host.until(() -> host.sent(2104) && CityScene.debugFlagG != receive, 200));
		assertEquals(receive ? "0" : "1", last(host, 2104).fields.get("code"));

		// Problem feedback: empty text is refused, typed text goes out with 347.
		host.tap((Widget) GameHost.field(menu, "feedbackButton"));
		host.frames(3);
		host.tap((Widget) GameHost.field(menu, "submitButton"));
		assertEquals("提示: 请输入反馈内容！", host.dialogText());
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(menu, "feedbackInput"));
		host.type("任务卡住了");
		host.tap((Widget) GameHost.field(menu, "submitButton"));
		assertTrue(host.until(() -> host.dialog() != null, 200));
		assertEquals("任务卡住了", last(host, 347).fields.get("message"));
		assertEquals("1", last(host, 347).fields.get("type"));
		assertEquals(": 提示成功，感谢您的配合！", host.dialogText());
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(menu, "submitCloseButton"));
		host.frames(3);

		// Account management: the bind page asks for the bindings (2606) and shows them.
		host.server.setAnswer(2606, 1, "[\"3301**********1234\",\"138****0000\",\"\"]");
		host.tap((Widget) GameHost.field(menu, "accountButton"));
		assertTrue(host.until(() -> host.sent(2606) && GameData.phoneBound, 200));
		assertTrue(GameData.identityBound);
		assertEquals(FeedbackMenu.STATE_BIND, menu.state);
		host.frames(3);
		host.tap((Widget) GameHost.field(menu.bindPanel, "closeButton"));
		assertEquals(FeedbackMenu.STATE_MAIN, menu.state);

		// Service phone (job H105): asks first, then dials the service number.
		host.tap((Widget) GameHost.field(menu, "serviceTextField2"));
		assertEquals("提示: 是否拨打游戏客服电话？", host.dialogText());
		host.tapDialog("okButton");
		android.content.Intent call = org.robolectric.Shadows.shadowOf(host.controller.get()).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:" + App.servicePhone, call.getDataString());

		// Change server: after the confirmation the game goes back to the login screen.
		host.tap((Widget) GameHost.field(menu, "changeServerButton"));
		assertEquals("提示: 是否确定更换服务器？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> GLGameView.mode == GLGameView.stateIdle, 300));
		host.stop();
	}

	private static server.StandInServer.Request last(GameHost host, int cmd)
	{
		server.StandInServer.Request found = null;
		for (server.StandInServer.Request r : host.server.requests())
		{
			if (r.cmd == cmd)
			{
				found = r;
			}
		}
		assertNotNull("no request " + cmd, found);
		return found;
	}
}
