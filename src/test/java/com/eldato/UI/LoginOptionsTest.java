package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.PayRequest;

import host.GameHost;
import server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job A17: a development build (run mode 1; the shipped build is mode 3, set here before the start) opens the
 * options page first: server, channel and pay zone; 确定 goes on to the logo, and the choices reach the requests.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOptionsTest
{
	private static final int OPTIONS = 0;

	@Test
	public void devOptionsPickServerChannelAndZone() throws Exception
	{
		App.runMode = 1;
		GameHost host = new GameHost();
		assertEquals(OPTIONS, LoginScreen.state);
		LoginScreen s = LoginScreen.getInstance();
		assertEquals(App.channelCodes[0], App.channelId);

		// The third server is the one of the joint-operation channel: choosing it takes that channel.
		host.tapButton(NetManager.hosts[2] + ":" + NetManager.ports[2]);
		assertEquals(2, NetManager.serverIndex);
		assertFalse(PayRequest.testMode);
		assertEquals(App.channelCodes[2], App.channelId);
		assertTrue(s.channelItems[2].isChecked());
		// Another channel by its radio button; the group unchecks the one before.
		host.tap(s.channelItems[1]);
		assertEquals(App.channelCodes[1], App.channelId);
		assertTrue(s.channelItems[1].isChecked());
		assertFalse(s.channelItems[2].isChecked());
		// The pay zone of the data table is listed and checked.
		RadioButton zone = null;
		for (Widget w : host.loginWidgets())
		{
			if (w instanceof RadioButton && PayRequest.zoneNames[0].equals(((RadioButton) w).getText()))
			{
				zone = (RadioButton) w;
			}
		}
		assertNotNull(zone);
		host.tap(zone);
		assertTrue(zone.isChecked());
		assertEquals(1, PayRequest.defaultZone);

		// 确定: logo, video and the checks as usual, with the chosen channel in the requests.
		host.tapButton("确定");
		host.toLoginPanel();
		assertEquals(App.channelCodes[1], last(host, 101).fields.get("channel"));
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		assertEquals(App.channelCodes[1], last(host, 142).fields.get("channel"));

		// The menu key opens the options again from the login pages of this build.
		host.tapButton("切换账号");
		assertTrue(host.until(() -> LoginScreen.state == 4, 300));
		host.key(KeyEvent.KEYCODE_MENU);
		assertEquals(OPTIONS, LoginScreen.state);
		host.stop();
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
