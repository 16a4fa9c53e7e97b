package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;

import host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start: from the logo through the checks and the login to the city, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest
{
	@Test
	public void loginRefusesBadInputThenEntersTheChosenServersRoleInTheCity() throws Exception
	{
		GameHost host = new GameHost();
		// The GL thread draws the last logo past its 2000 ms (logo.txt) a few times before the main thread runs: the
		// intro video is started once.
		assertTrue(host.until(() -> GameHost.field(LoginScreen.getInstance(), "logoScreen") != null, 100));
		LogoScreen logo = (LogoScreen) GameHost.field(LoginScreen.getInstance(), "logoScreen");
		for (long end = System.currentTimeMillis() + 2200; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			logo.draw(host.gl);
		}
		logo.draw(host.gl);
		int starts = 0;
		while (!ShadowLooper.shadowMainLooper().isIdle())
		{
			ShadowLooper.shadowMainLooper().runOneTask();
			if (LoginScreen.state == LoginScreen.STATE_VIDEO)
			{
				starts++;
				LoginScreen.state = 1; // back to the logo, to see whether another task starts the video again
			}
		}
		LoginScreen.state = LoginScreen.STATE_VIDEO;
		assertEquals(1, starts);
		host.toLoginPanel();
		// the login music (gameset.txt's login=) plays from the end of the intro video
		assertTrue(App.getInstance().getMusicPlayer().isPlaying());
		// The notice board (公告): 122's two notices, both unread; it opens the newest, and a tap opens the other.
		assertTrue(host.until(() -> LoginScreen.sysNotices != null, 100));
		assertEquals(2, LoginScreen.sysNotices.length);
		host.frames(3);
		host.tap(LoginScreen.getInstance().noticeButton);
		assertTrue(LoginScreen.getInstance().isNoticeShown);
		assertEquals("活动公告", LoginScreen.getInstance().selectedNotice.notice.title);
		host.frames(3);
		ItemList notices = (ItemList) GameHost.field(LoginScreen.getInstance(), "noticeList");
		assertEquals(2, notices.getChildCount());
		host.tap(notices.getChild(1));
		assertEquals("开服公告", LoginScreen.getInstance().selectedNotice.notice.title);
		assertTrue(LoginScreen.sysNotices[0].read && LoginScreen.sysNotices[1].read);
		host.tap((Widget) GameHost.field(LoginScreen.getInstance(), "noticeCloseButton"));
		assertFalse(LoginScreen.getInstance().isNoticeShown);
		host.tapButton("登录");
		assertEquals("提示: 请输入账号", host.dialogText());
		assertFalse(host.sent(142));
		host.tapDialog("okButton");

		host.server.answerFirst(142, 0, "密码错误");
		host.login("guest1", "badpass");
		assertTrue(host.until(() -> host.dialog() != null, 500));
		assertEquals("提示: 密码错误", host.dialogText());
		assertEquals(4, LoginScreen.state);
		assertFalse(host.sent(203));
		host.tapDialog("okButton");

		// A second server, shown as down (status -1): its buttons, on the account page and in the list, do nothing.
		host.server.answerFirst(203, 1, "[[[\"1\",\"本地替身\",\"0\",\"1\",\"本地测试服|127.0.0.1\",\"${HOST}:${HTTP_PORT}/xianmo_user/\",\"${HOST}\",\"${SOCKET_PORT}\",\"0\"],"
				+ "[\"2\",\"维护服\",\"-1\",\"0\",\"维护中\",\"${HOST}:${HTTP_PORT}/xianmo_user/\",\"${HOST}\",\"${SOCKET_PORT}\",\"0\"]],[1]]");
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		assertEquals("1", LoginScreen.serverList[0][0]);
		host.frames(3);
		Object recent = GameHost.field(LoginScreen.getInstance(), "recentPanel");
		// server entries drawn before their background images are loaded draw nothing
		com.eldato.graphics.Texture2D image = LoginScreen.getInstance().serverBgImage01, compactImage = LoginScreen.getInstance().serverBgImage03;
		LoginScreen.getInstance().serverBgImage01 = LoginScreen.getInstance().serverBgImage03 = null;
		((ServerItemWidget[]) GameHost.field(recent, "serverItems"))[0].draw(host.gl);
		((CompactServerItemWidget[]) GameHost.field(recent, "compactItems"))[0].draw(host.gl);
		LoginScreen.getInstance().serverBgImage01 = image;
		LoginScreen.getInstance().serverBgImage03 = compactImage;
		host.tap((Widget) GameHost.field(((CompactServerItemWidget[]) GameHost.field(recent, "compactItems"))[0], "button"));
		host.tapButton("选择服务器");
		host.frames(3);
		ServerListPanel pair = (ServerListPanel) ((ItemList) GameHost.field(LoginScreen.getInstance(), "serverScroll")).getChild(0);
		host.tap((Widget) GameHost.field(((ServerItemWidget[]) GameHost.field(pair, "serverItems"))[1], "button"));
		host.frames(10);
		assertFalse(host.sent(206));
		assertEquals(LoginScreen.STATE_SERVER_SELECT, LoginScreen.state);
		host.tapButton("返回");
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertEquals("S1", GameData.sessionKey);
		assertEquals("云逸", GameData.getInstance().roles[GameData.roleIndex].name);

		// A reply with a status other than 200 fails its request like a lost connection, and later requests still go out.
		host.frames(20);
		com.sun.net.httpserver.HttpServer down = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
		down.start();
		String url = NetManager.url;
		NetManager.url = "http://127.0.0.1:" + down.getAddress().getPort() + "/xianmo_user/xianmo.do";
		int[] answers = { -1, -1 };
		java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
		new java.io.DataOutputStream(bout).writeShort(122);
		NetManager.send(122, bout.toByteArray(), (cmd, code, text) -> answers[0] = code);
		assertTrue(host.until(() -> answers[0] == 3, 300));
		down.stop(0);
		NetManager.url = url;
		NetManager.send(122, bout.toByteArray(), (cmd, code, text) -> answers[1] = code);
		assertTrue(host.until(() -> answers[1] == 0, 300));
		host.stop();
	}
}
