package host;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eldato.UI.GLGameView;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.MainActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/**
 * The Android host's part under Robolectric: starts the server stand-in on this machine, creates App
 * and MainActivity as Android does, drives the game's own renderer with the GL stand-in, and
 * delivers touches and keys to the game's view as a phone would.
 */
public class GameHost
{
	public final StandInServer server;
	public final ActivityController<MainActivity> controller;
	public final GL10 gl = GlStandIn.create();
	private final android.opengl.GLSurfaceView.Renderer renderer;

	public GameHost() throws Exception
	{
		server = new StandInServer(java.nio.file.Paths.get("stubs/server/data.txt"), java.nio.file.Paths.get("stubs/server/www"));
		server.start(0);
		System.setProperty("xianmo.host", "127.0.0.1");
		System.setProperty("xianmo.port", String.valueOf(server.httpPort()));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		Field field = GLGameView.class.getDeclaredField("renderer");
		field.setAccessible(true);
		renderer = (android.opengl.GLSurfaceView.Renderer) field.get(null);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 480);
	}

	public GLGameView view()
	{
		return App.getInstance().getGameView();
	}

	/** Draws n frames, letting the main thread's messages run between them. */
	public void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			renderer.onDrawFrame(gl);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Draws frames until the condition holds; false when it still fails after maxFrames. */
	public boolean until(BooleanSupplier condition, int maxFrames)
	{
		for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++)
		{
			frames(1);
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** A tap at (x, y) of the game's 800x480 view, scaled to the surface as the phone's touch is. */
	public void tap(int x, int y)
	{
		GLGameView view = view();
		float sx = x * Math.max(1, view.getWidth()) / 800f;
		float sy = y * Math.max(1, view.getHeight()) / 480f;
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
		frames(1);
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0));
		frames(2);
	}

	public void key(int keyCode)
	{
		controller.get().onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		controller.get().onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(2);
	}

	public void stop()
	{
		controller.pause().stop().destroy();
		server.stop();
	}
}
