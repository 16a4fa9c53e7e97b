package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;

import host.GameHost;
import server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account pages of the login screen (jobs A8-A11, A16, A18, A19): the contact panel's calls, register with the
 * user agreement, logout, forgot password, the quick account, activation, and the relogin after a disconnect and
 * after 更换服务器; with the refusals each page shows (input rules, the server's refusals).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountTest
{
	private static final int LOGIN = 4, REGISTER = 5, AGREEMENT = 6, FORGET = 7;

	@Test
	public void accountPagesFromTheLoginPanel() throws Exception
	{
		GameHost host = new GameHost();
		// 122's notice reply cut short: the cover's tap still opens the login panel
		host.server.answerFirst(122, 1, "[[[1,\"开服公告\"");
		host.toLoginPanel();
		LoginScreen s = LoginScreen.getInstance();

		// A18: the contact panel: service call, website, forum and share each ask Android for an activity.
		host.tapButton("联系我们");
		assertTrue(s.isContactShown);
		Widget[] contact = (Widget[]) GameHost.field(s, "contactWidgets");
		host.tap(contact[0]);
		assertEquals("提示: 是否拨打游戏客服电话？", host.dialogText());
		host.tapDialog("okButton");
		Intent call = nextActivity(host);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + App.servicePhone, call.getDataString());
		host.tap(contact[1]);
		assertEquals("提示: 是否打开官方网站？", host.dialogText());
		host.tapDialog("okButton");
		Intent web = nextActivity(host);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(App.websiteUrl, web.getDataString());
		host.tap(contact[2]);
		assertEquals("com.eldato.bbs.XianmoBBSActivity", nextActivity(host).getComponent().getClassName());
		host.tap(contact[3]);
		Intent share = nextActivity(host);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("application/vnd.android.package-archive", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		host.tap(contact[4]);
		assertFalse(s.isContactShown);

		// A16: back on the login panel asks before quitting; cancel stays.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals("退出游戏: 是否退出游戏？", host.dialogText());
		host.tapDialog("cancelButton");
		assertNull(host.dialog());
		assertEquals(LOGIN, LoginScreen.state);

		// A8: register, with the user agreement page; unequal passwords, a short account, an unchecked agreement and
		// the server's refusal each stop it; then 141 and the login 142.
		host.tapButton("注册");
		assertEquals(REGISTER, LoginScreen.state);
		host.tapButton("用户协议");
		assertEquals(AGREEMENT, LoginScreen.state);
		host.frames(2);
		String[] lines = ((OptionListWidget) s.protocolScroll.getChild(0)).items;
		assertEquals("用户协议", lines[0]);
		host.tapButton("返回");
		assertEquals(REGISTER, LoginScreen.state);
		host.tap(s.registerAccountInput);
		host.type("ab");
		host.tap(s.registerPasswordInput);
		host.type("abc123");
		host.tap(s.registerConfirmInput);
		host.type("abc124");
		host.tapButton("注册");
		assertEquals("提示: 两次密码不一致！", host.dialogText());
		host.tapDialog("okButton");
		host.tap(s.registerConfirmInput);
		host.type("abc123");
		host.tapButton("注册");
		assertEquals("提示: 账号长度须为4～14个字符", host.dialogText());
		host.tapDialog("okButton");
		// The account field drops the spaces typed; the agreement must stay checked.
		host.tap(s.registerAccountInput);
		host.type(" new bie01");
		assertEquals("newbie01", s.registerAccountInput.getText());
		host.tap(s.agreeCheck);
		host.tapButton("注册");
		assertEquals("提示: 同意用户协议才能注册！", host.dialogText());
		host.tapDialog("okButton");
		host.tap(s.agreeCheck);
		assertTrue(s.agreeCheck.isChecked());
		assertFalse(host.sent(141));
		// The server's refusal is shown and the page stays, without a login.
		host.server.answerFirst(141, 0, "该账号已被注册");
		host.tapButton("注册");
		assertTrue(host.until(() -> host.dialog() != null, 300));
		assertEquals("提示: 该账号已被注册", host.dialogText());
		host.tapDialog("okButton");
		assertEquals(REGISTER, LoginScreen.state);
		assertFalse(host.sent(142));
		host.tapButton("注册");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		assertEquals("newbie01", last(host, 141).fields.get("account"));
		assertEquals("abc123", last(host, 141).fields.get("password"));
		assertEquals("newbie01", last(host, 142).fields.get("account"));
		assertEquals("abc123", last(host, 142).fields.get("password"));

		// A16: 切换账号 logs the account out (104) and shows the login panel with the account filled in.
		host.tapButton("切换账号");
		assertTrue(host.until(() -> LoginScreen.state == LOGIN, 300));
		assertTrue(host.sent(104));
		assertFalse(LoginScreen.isLoggedIn);
		assertEquals("newbie01", s.loginAccountInput.getText());

		// A10: forgot password by phone (144) and by e-mail (145); a wrong phone number is refused.
		host.tapButton("忘记密码");
		assertEquals(FORGET, LoginScreen.state);
		host.tap(s.forgetAccountInput);
		host.type("newbie01");
		host.tap(s.phoneInput);
		host.type("12345");
		host.tapButton("手机找回");
		assertEquals("提示: 请输入正确的手机号", host.dialogText());
		host.tapDialog("okButton");
		assertFalse(host.sent(144));
		host.tap(s.phoneInput);
		host.type("13800138000");
		host.tapButton("手机找回");
		assertTrue(host.until(() -> host.dialog() != null, 300));
		assertEquals("提示: 新密码将以短信发送到您绑定的手机上，请注意查收", host.dialogText());
		assertEquals("newbie01", last(host, 144).fields.get("account"));
		assertEquals("13800138000", last(host, 144).fields.get("contact"));
		host.tapDialog("okButton");
		host.tap(s.emailInput);
		host.type("newbie@mail.cn");
		host.tapButton("邮箱找回");
		assertTrue(host.until(() -> host.dialog() != null, 300));
		assertEquals("提示: 修改密码的链接将发送到您绑定的邮箱，请登录邮箱查看邮件", host.dialogText());
		assertEquals("newbie@mail.cn", last(host, 145).fields.get("contact"));
		host.tapDialog("okButton");
		// A16: the back key leaves the page for the login panel.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(LOGIN, LoginScreen.state);

		// A9: the quick account: the server gives an account (143), shown and filled in, then the server list.
		host.tapButton("快速游戏");
		assertTrue(host.until(() -> host.dialog() != null, 300));
		assertEquals("提示: 系统分配的账号和密码为“xm100001”，点击确定进入游戏修改账号和密码，请妥善保存好自己的账号", host.dialogText());
		assertEquals(App.channelId, last(host, 143).fields.get("channel"));
		assertEquals("xm100001", s.loginAccountInput.getText());
		assertEquals("xm100001", s.loginPasswordInput.getText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 300));
		host.tapButton("切换账号");
		assertTrue(host.until(() -> LoginScreen.state == LOGIN, 300));

		// A11: a login that is not activated opens the activation page; 重新登录 logs out (A16) ...
		String notActivated = "[\"S2\",0,\"\",\"\",\"\",\"\",\"\"]";
		host.server.setAnswer(142, 1, notActivated);
		host.login("newbie01", "abc123");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_ACTIVATE, 300));
		host.tapButton("重新登录");
		assertTrue(host.until(() -> LoginScreen.state == LOGIN, 300));
		// ... the next time the typed code is sent (201); the reply opens the server list with the contact panel.
		host.login("newbie01", "abc123");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_ACTIVATE, 300));
		// 获取激活码 texts the config's keyword to its number (run mode 3: smsNumberB) and starts polling the inbox.
		host.tapButton("获取激活码");
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550101 XMJH", sms.getDestinationAddress() + " " + sms.getText());
		assertNotNull(s.cooldownTimer);
		host.tapButton("激活");
		assertEquals("提示: 请输入激活码", host.dialogText());
		host.tapDialog("okButton");
		assertFalse(host.sent(201));
		host.tap(s.activationCodeInput);
		host.type("846213");
		// A session the server no longer knows: told so, and back to the login panel.
		host.server.answerFirst(201, 0, "尚未登录帐号");
		host.tapButton("激活");
		assertTrue(host.until(() -> host.dialog() != null, 300));
		assertEquals("提示: 尚未登录帐号，将回到重新登录界面", host.dialogText());
		host.tapDialog("okButton");
		assertEquals(LOGIN, LoginScreen.state);
		assertEquals("提示: 尚未登录帐号", host.dialogText());
		host.tapDialog("okButton");
		assertFalse(LoginScreen.isLoggedIn);
		host.login("newbie01", "abc123");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_ACTIVATE, 300));
		assertEquals("846213", s.activationCodeInput.getText());
		host.tapButton("激活");
		assertTrue(host.until(() -> host.dialog() != null, 300));
		assertEquals("提示: 您的账号已成功激活，欢迎进入游戏体验！|请随时关注官方论坛了解最新游戏资讯。", host.dialogText());
		assertEquals("846213", last(host, 201).fields.get("code"));
		assertEquals("S2", last(host, 201).token());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 300));
		assertTrue(s.isContactShown);
		host.server.setAnswer(142, 1, "[\"S2\",1,\"\",\"\",\"\",\"\",\"\"]");
		host.tap(contact[4]);
		// A16: from the account page's server list, the back key and 返回 both lead back to the account page.
		host.tapButton("选择服务器");
		assertEquals(LoginScreen.STATE_SERVER_SELECT, LoginScreen.state);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(LoginScreen.STATE_SWITCH_ACCOUNT, LoginScreen.state);
		host.tapButton("选择服务器");
		host.tapButton("返回");
		assertEquals(LoginScreen.STATE_SWITCH_ACCOUNT, LoginScreen.state);
		assertTrue(LoginScreen.isLoggedIn);

		// A19: in the city the server pushes a disconnect (102); after the prompt the role logs out (202) and
		// the server list is shown; choosing the server enters the city again.
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		host.frames(20);
		host.server.clearRequests();
		host.server.push(102, "您的账号已在别处登录，请重新登录");
		assertTrue(host.until(() -> host.dialog() != null, 500));
		assertEquals("提示: 您的账号已在别处登录，请重新登录", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> GLGameView.mode == GLGameView.stateIdle && LoginScreen.state == LoginScreen.STATE_SERVER_SELECT, 300));
		assertTrue(host.until(() -> host.sent(202), 300));
		host.frames(3);
		ServerListPanel panel = (ServerListPanel) ((ItemList) GameHost.field(s, "serverScroll")).getChild(0);
		ServerItemWidget server = ((ServerItemWidget[]) GameHost.field(panel, "serverItems"))[0];
		host.tap((Widget) GameHost.field(server, "button"));
		assertTrue(host.inCity());
		assertEquals("1", last(host, 206).fields.get("serverId"));
		assertEquals("云逸", GameData.getInstance().roles[GameData.roleIndex].name);

		// A19: after the relogin the city takes taps again (its menu opens the settings, as in FeedbackMenuTest);
		// 更换服务器 there leads to the login panel with the account kept; logging in again reaches the city,
		// with one function menu (the one of this load) on the game view, and no frame or touch failed on the way
		// (the game logs each failure to logs/error*.log).
		host.frames(20);
		App.serverChannelId = "001";
		Widget icon = (Widget) GameHost.field(FunctionMenu.getInstance().findFunction(23), "iconWidget");
		host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "collapsedMenu"));
		host.frames(20);
		host.tap(icon);
		assertTrue(host.until(() -> FeedbackMenu.getCurrent() != null && !FeedbackMenu.getCurrent().isRemoved(), 100));
		host.frames(3);
		host.tap((Widget) GameHost.field(FeedbackMenu.getCurrent(), "changeServerButton"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> GLGameView.mode == GLGameView.stateIdle && LoginScreen.state == LOGIN, 300));
		assertEquals("newbie01", s.loginAccountInput.getText());
		host.server.clearRequests();
		host.login("newbie01", "abc123");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertEquals("newbie01", last(host, 142).fields.get("account"));
		assertEquals(1, host.view().dialogLayer.getChildCount());
		assertTrue(host.view().dialogLayer.getChild(0) == FunctionMenu.getInstance());
		assertFalse(new File(Tools.getBaseFile().getParent(), "logs").exists());
		host.stop();
	}

	private static Intent nextActivity(GameHost host)
	{
		Intent intent = shadowOf(host.controller.get()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	private static StandInServer.Request last(GameHost host, int cmd)
	{
		StandInServer.Request found = null;
		for (StandInServer.Request r : host.server.requests())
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
