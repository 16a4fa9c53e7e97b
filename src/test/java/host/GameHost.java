package host;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.VideoView;

import com.eldato.UI.Button2;
import com.eldato.UI.DialogUtil;
import com.eldato.UI.GLEditText;
import com.eldato.UI.LoginScreen;
import com.eldato.UI.GLGameView;
import com.eldato.UI.GLLoadView;
import com.eldato.UI.GLViewGroup;
import com.eldato.UI.Widget;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.GlDrawer;
import com.eldato.XianMo_OL.MainActivity;
import com.pokercity.xianmoOL.DK.R;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import static org.robolectric.Shadows.shadowOf;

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
	private VideoView playedVideo;
	/** The load view's own surface, drawn on top while it is shown. */
	private final android.opengl.GLSurfaceView.Renderer loadRenderer;

	public GameHost() throws Exception
	{
		this(true, true);
	}

	/** online: the phone is on wifi, or has no network; sdCard: its SD card is mounted, or missing. */
	public GameHost(boolean online, boolean sdCard) throws Exception
	{
		server = new StandInServer(java.nio.file.Paths.get("stubs/server/data.txt"), java.nio.file.Paths.get("stubs/server/www"));
		server.start(0);
		System.setProperty("xianmo.host", "127.0.0.1");
		System.setProperty("xianmo.port", String.valueOf(server.httpPort()));
		System.setProperty("xianmo.socket.port", String.valueOf(server.socketPort()));
		String local = "http://127.0.0.1:" + server.httpPort();
		System.setProperty("xianmo.bbs.url", local + "/blanket.do");
		System.setProperty("xianmo.wap.url", local + "/wap/onLineAct.do?");
		System.setProperty("xianmo.guide.url", local + "/wap/guide.html");
		// An 800x480 landscape phone on wifi, has a mounted SD card and plays any sound file it is given.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		ShadowEnvironment.setExternalStorageState(sdCard ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The phone lists the game's activity as its top task (the game shows floating messages only then).
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
		shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
		Field field = GLGameView.class.getDeclaredField("renderer");
		field.setAccessible(true);
		renderer = (android.opengl.GLSurfaceView.Renderer) field.get(null);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 480);
		Field loadField = GLLoadView.class.getDeclaredField("renderer");
		loadField.setAccessible(true);
		loadRenderer = (android.opengl.GLSurfaceView.Renderer) loadField.get(null);
		loadRenderer.onSurfaceCreated(gl, null);
		loadRenderer.onSurfaceChanged(gl, 800, 480);
	}

	public GLGameView view()
	{
		return App.getInstance().getGameView();
	}

	/**
	 * Draws n frames, each after what the game queued on its GL views, letting the main thread's messages run between
	 * them.
	 */
	public void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			ShadowGLView.runQueued(view());
			ShadowGLView.runQueued(App.getInstance().getLoadView());
			renderer.onDrawFrame(gl);
			if (App.getInstance().getLoadView().getVisibility() == android.view.View.VISIBLE)
			{
				loadRenderer.onDrawFrame(gl);
			}
			ShadowLooper.idleMainLooper();
			finishVideo();
		}
	}

	/** The device plays the intro video to its end: its completion listener is called once it has started. */
	private void finishVideo()
	{
		VideoView video = (VideoView) controller.get().findViewById(R.id.MyVideoView);
		if (video != null && video != playedVideo && shadowOf(video).getCurrentVideoState() == ShadowVideoView.START && shadowOf(video).getOnCompletionListener() != null)
		{
			playedVideo = video;
			shadowOf(video).getOnCompletionListener().onCompletion(null);
		}
	}

	/**
	 * Draws frames until the condition holds; true at the look where it holds (a second look may fall inside another
	 * thread's change), false when it still fails after maxFrames.
	 */
	public boolean until(BooleanSupplier condition, int maxFrames)
	{
		for (int i = 0; !condition.getAsBoolean(); i++)
		{
			if (i == maxFrames)
			{
				return false;
			}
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
		return true;
	}

	/** A tap at (x, y) of the game's 800x480 view, scaled to the surface as the phone's touch is. */
	public void tap(int x, int y)
	{
		GLGameView view = view();
		float sx = x * GlDrawer.getScaleX();
		float sy = y * GlDrawer.getScaleY();
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
		frames(1);
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0));
		frames(2);
	}

	/**
	 * A tap on the city's ground at (x, y) of the view. The other players (324) stand at random in the city and
	 * wander, and a tap near one picks him instead of walking there: any of them near the spot steps 400 aside first.
	 */
	public void tapGround(int x, int y)
	{
		CityScene city = CityScene.getInstance();
		int mx = x + city.cameraX, my = y + city.cameraY;
		for (Partner2 p : GameData.getInstance().otherPlayers == null ? new Partner2[0] : GameData.getInstance().otherPlayers)
		{
			if (Math.abs(p.posX - mx) < 300 && Math.abs(p.posY - my) < 300)
			{
				p.setPosition(mx < city.background.getWidth() / 2 ? mx + 400 : mx - 400, p.posY);
			}
		}
		tap(x, y);
	}

	/** The dialog on top of the game's view, or null: what a person reads in it. */
	public DialogUtil dialog()
	{
		GLViewGroup group = (GLViewGroup) field(view(), "messageViewGroup");
		return group.getChildCount() == 0 ? null : (DialogUtil) group.getChild(group.getChildCount() - 1);
	}

	public String dialogText()
	{
		DialogUtil d = dialog();
		return d == null ? null : field(d, "title") + ": " + field(d, "message");
	}

	/** Taps the top dialog's button: okButton, cancelButton or optionButton. */
	public void tapDialog(String button)
	{
		frames(2);
		tap((Widget) field(dialog(), button));
	}

	/** Text typed on the soft keyboard, then its done key: it goes to the input field that has the focus. */
	public void type(String text)
	{
		GLEditText.getEditText().setText(text);
		GLEditText.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
		frames(2);
	}

	/** The login screen's buttons and input fields on this page, as a person sees them. */
	public Widget[] loginWidgets()
	{
		return (Widget[]) field(LoginScreen.getInstance(), "pageWidgets");
	}

	/** Taps the login page's button that shows this text. */
	public void tapButton(String text)
	{
		frames(2);
		for (Widget w : loginWidgets())
		{
			if (w instanceof Button2 && text.equals(((Button2) w).getText()))
			{
				tap(w);
				return;
			}
		}
		throw new IllegalStateException("no button " + text);
	}

	/** Taps the middle of a widget of the game's view. */
	public void tap(Widget w)
	{
		tap(w.getX() + w.getWidth2() / 2, w.getY() + w.getHeight2() / 2);
	}

	/** Whether the whole widget lies on the 800x480 view, where a player can tap it. */
	public static boolean inView(Widget w)
	{
		return w.getX() >= 0 && w.getY() >= 0 && w.getX() + w.getWidth2() <= 800 && w.getY() + w.getHeight2() <= 480;
	}

	public static Object field(Object owner, String name)
	{
		try
		{
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void key(int keyCode)
	{
		controller.get().onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		controller.get().onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(2);
	}

	/** Logo, video, version check, the resource pack download, then a tap on the cover opens the login panel. */
	public void toLoginPanel()
	{
		check(until(() -> dialog() != null, 1500) && dialogText().contains("资源包"));
		tapDialog("okButton");
		check(until(() -> LoginScreen.loadPhase == LoginScreen.PHASE_DOWNLOAD && dialog() == null, 1500));
		check(until(() -> {
			tap(400, 240);
			return LoginScreen.state == 4;
		}, 50));
	}

	public void login(String account, String password)
	{
		tap(440, 150);
		type(account);
		tap(440, 205);
		type(password);
		tapButton("登录");
	}

	/** The city is shown and its load is over. */
	public boolean inCity()
	{
		boolean in = until(() -> GLGameView.mode == GLGameView.stateActive && CityScene.getInstance().state == 0
				&& !(Boolean) field(CityScene.getInstance(), "busyFlag"), 1500);
		// The tests' player doesn't sit down (meditate) after 30 s idle, which takes the next tap, unless a test
		// asks for it (CityRewardsTest sets the delay back).
		try
		{
			Field sitDelay = CityScene.class.getDeclaredField("sitDelay");
			sitDelay.setAccessible(true);
			sitDelay.setLong(CityScene.getInstance(), Long.MAX_VALUE / 2);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		return in;
	}

	public boolean sent(int cmd)
	{
		return server.requests().stream().anyMatch(r -> r.cmd == cmd);
	}

	private static void check(boolean ok)
	{
		if (!ok)
		{
			throw new AssertionError("the game did not get there");
		}
	}

	public void stop()
	{
		controller.pause().stop().destroy();
		server.stop();
	}
}
