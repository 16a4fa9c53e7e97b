package com.eldato.UI;

import static org.junit.Assert.assertTrue;

import host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The startup checks stop a phone without network and offer its settings. */
@RunWith(RobolectricTestRunner.class)
public class StartupCheckTest
{
	@Test
	public void withoutNetworkThePlayerIsAskedToTurnItOn() throws Exception
	{
		GameHost host = new GameHost(false, true);
		assertTrue(host.until(() -> host.dialog() != null, 1500));
		assertTrue(host.dialogText().contains("无网络连接"));
		assertTrue(!host.sent(101));
		host.stop();
	}
}
