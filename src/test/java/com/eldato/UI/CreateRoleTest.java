package com.eldato.UI;

import static org.junit.Assert.assertTrue;

import host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new account has no role on its server: it creates one, then enters the city. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoleTest
{
	@Test
	public void aNewAccountCreatesItsRoleFirst() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		host.server.answerFirst(206, 0, "尚未创建角色");
		host.login("guest2", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_CREATE_ROLE, 500));
		host.tapButton("创建角色");
		assertTrue(host.inCity());
		assertTrue(host.sent(205));
		host.stop();
	}
}
