/*
 * Runs one JUnit test from main so Robolectric sets up the Android host, then plays the game from
 * lines read on standard input. Each line is split on whitespace and dispatched to a GameHost
 * call. After every line, recognised or not, 10 more frames are drawn and the game's state is
 * printed, with the login page's widgets while the game is idle.
 */
package host;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game in its Android host (Robolectric) against the server stand-in and plays it from
 * typed lines: `tap X Y` (the 800x480 view), `button TEXT` (a login page button), `type TEXT` (the soft keyboard), `ok`/`cancel` (the dialog's buttons), `key back|menu|volup|voldown`, `frames N`, `quit`.
 * Run by ./play; the game's own log goes to the terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame
{
	public static void main(String[] args)
	{
		org.junit.runner.Result result = JUnitCore.runClasses(PlayGame.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		// The exit status is 0 only when the test passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception
	{
		ShadowLog.stream = System.out;
		GameHost host = new GameHost();
		System.out.println("server stand-in on 127.0.0.1:" + host.server.httpPort() + "; commands: tap X Y, button TEXT, type TEXT, ok, cancel, key back|menu|volup|voldown, frames N, quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		host.frames(30);
		while ((line = in.readLine()) != null)
		{
			// A command whose word count doesn't match just falls through to the frames and state
			// print, so text for type or button must be one word.
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("quit"))
			{
				break;
			}
			else if (w[0].equals("tap") && w.length == 3)
			{
				host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			}
			else if (w[0].equals("key") && w.length == 2)
			{
				// Any key name other than back, menu or volup sends volume down.
				host.key(w[1].equals("back") ? KeyEvent.KEYCODE_BACK : w[1].equals("menu") ? KeyEvent.KEYCODE_MENU
						: w[1].equals("volup") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
			}
			else if (w[0].equals("type") && w.length == 2)
			{
				host.type(w[1]);
			}
			else if (w[0].equals("button") && w.length == 2)
			{
				host.tapButton(w[1]);
			}
			else if ((w[0].equals("ok") || w[0].equals("cancel")) && (host.dialog() == null || GameHost.field(host.dialog(), w[0] + "Button") == null))
			{
				// An ok or cancel with no open dialog, or with a null button field, is reported
				// instead of tapped.
				System.out.println(host.dialog() == null ? "no dialog is open" : "the dialog has no " + w[0] + " button");
			}
			else if (w[0].equals("ok") || w[0].equals("cancel"))
			{
				host.tapDialog(w[0] + "Button");
			}
			else if (w[0].equals("frames") && w.length == 2)
			{
				host.frames(Integer.parseInt(w[1]));
			}
			host.frames(10);
			System.out.println("state: mode=" + com.eldato.UI.GLGameView.mode + " login=" + com.eldato.UI.LoginScreen.state
					+ " phase=" + com.eldato.UI.LoginScreen.loadPhase + " city=" + com.eldato.XianMo_OL.CityScene.getInstance().state
					+ (host.dialog() != null ? " dialog=" + host.dialogText() : ""));
			if (com.eldato.UI.GLGameView.mode == com.eldato.UI.GLGameView.stateIdle && host.loginWidgets() != null)
			{
				StringBuilder page = new StringBuilder("page:");
				for (com.eldato.UI.Widget v : host.loginWidgets())
				{
					// Each entry is a button's text, or another widget's class name, at its
					// centre, ready for tap: a widget at x 100 with width 200 shows x 200.
					page.append(' ').append(v instanceof com.eldato.UI.Button2 ? ((com.eldato.UI.Button2) v).getText() : v.getClass().getSimpleName())
							.append('@').append(v.getX() + v.getWidth2() / 2).append(',').append(v.getY() + v.getHeight2() / 2);
				}
				System.out.println(page);
			}
		}
		// Reached on quit or at end of input.
		host.stop();
	}
}
