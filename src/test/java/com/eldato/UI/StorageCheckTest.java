package com.eldato.UI;

import static org.junit.Assert.assertTrue;

import host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The startup checks stop a phone without an SD card: the game keeps all its data there. */
@RunWith(RobolectricTestRunner.class)
public class StorageCheckTest
{
	@Test
	public void withoutAnSdCardThePlayerIsTold() throws Exception
	{
		GameHost host = new GameHost(true, false);
		assertTrue(host.until(() -> host.dialog() != null, 1500));
		assertTrue(host.dialogText().contains("找不到外部存储卡"));
		host.stop();
	}
}
