package com.eldato.XianMo_OL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.eldato.UI.LoginScreen;
import com.eldato.graphics.Sprite;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.SpriteData;

import host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The city main screen: walking by tapping the map, the quit prompt and the screenshot (jobs B20, B40, 113). */
@RunWith(RobolectricTestRunner.class)
public class CitySceneTest
{
	@Test
	public void walkAndQuitPrompt() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		host.login("guest1", "123456");
		host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500);
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		host.frames(20);
		CityScene city = CityScene.getInstance();
		Partner2 role = GameData.getInstance().roles[GameData.roleIndex];

		// Walk: a tap on open ground sends the role there (screen point + camera = map point).
		int tx = 200 + city.cameraX, ty = 400 + city.cameraY;
		host.tapGround(200, 400);
		assertTrue(host.until(() -> role.posX == tx && role.posY == ty, 300));
		assertEquals(0, city.state);

		// Quit prompt: back asks first; "取消" keeps the game in the city.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals("退出游戏: 是否退出游戏？", host.dialogText());
		host.tapDialog("cancelButton");
		assertNull(host.dialog());
		assertTrue(host.inCity());
		assertFalse(host.sent(104));

		// Screenshot: both volume keys held take one picture into the screenshot folder; a repeat
		// of a held key takes none until a key is let go.
		java.io.File shots = new java.io.File(com.eldato.util.Tools.getBasePath() + "/screenshot/");
		host.controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		host.controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(host.until(() -> shots.list() != null && shots.list().length == 1 && shots.listFiles()[0].length() > 0, 200));
		host.controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(com.eldato.UI.GLGameView.ready);

		host.stop();
	}

	/** A map tile's sprite: an animation whose data did not load, and one drawn flipped. */
	@Test
	public void tileSpriteBounds() throws Exception
	{
		com.eldato.util.Tools.init(org.robolectric.RuntimeEnvironment.getApplication());
		assertNull(new Sprite(new SpriteAnimation(), null).getBounds());
		SpriteData data = new SpriteData();
		assertTrue(data.loadFile("/battlesprite/role01.av"));
		SpriteAnimation flipped = new SpriteAnimation();
		flipped.setData(data);
		flipped.setFlipX(true);
		assertArrayEquals(new short[] {-44, -80, 68, 80}, new Sprite(flipped, null).getBounds());
	}
}
