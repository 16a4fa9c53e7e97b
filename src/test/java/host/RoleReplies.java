package host;

import com.eldato.UI.Widget;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.StandInServer;

/** Small aids for tests that start from a changed role snapshot and read what the game sent. */
public final class RoleReplies
{
	private RoleReplies()
	{
	}

	/** The data file's role snapshot (206) with some of its text replaced: pairs of old, new. */
	public static String role(String... replace) throws Exception
	{
		StringBuilder text = null;
		for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"), StandardCharsets.UTF_8))
		{
			if (text == null && line.startsWith("206\t1\t"))
			{
				text = new StringBuilder(line.substring(6));
			}
			else if (text != null)
			{
				text.append(line.stripLeading());
			}
			if (text != null && text.charAt(text.length() - 1) == '\\')
			{
				text.setLength(text.length() - 1);
			}
			else if (text != null)
			{
				break;
			}
		}
		String s = text.toString();
		for (int i = 0; i < replace.length; i += 2)
		{
			s = s.replace(replace[i], replace[i + 1]);
		}
		return s;
	}

	/** The last request of this cmd, or null. */
	public static StandInServer.Request last(GameHost host, int cmd)
	{
		StandInServer.Request found = null;
		for (StandInServer.Request r : host.server.requests())
		{
			if (r.cmd == cmd)
			{
				found = r;
			}
		}
		return found;
	}

	/** What stands in the way of a tap on w: its place, a dialog, the load view, the city's state. */
	public static String why(GameHost host, Widget w)
	{
		return (w != null ? w.getX() + "," + w.getY() + " " + w.getWidth2() + "x" + w.getHeight2() + " shown " + w.isShown() : "")
				+ " dialog " + host.dialogText() + " load " + App.getInstance().getLoadView().getVisibility() + java.util.Arrays.toString((byte[]) GameHost.field(App.getInstance().getLoadView(), "drawTypes"))
				+ " city " + CityScene.getInstance().state;
	}

	/** The load view (the loading bar or the connecting circle) is off. */
	public static boolean loaded()
	{
		return App.getInstance().getLoadView().getVisibility() != android.view.View.VISIBLE;
	}

	/** The notice list (NoticeCenter, page 1) holds text; copied under the Vector's lock, as the socket thread may still be adding to it. */
	public static boolean noticed(String text)
	{
		return new java.util.ArrayList<Object>(com.eldato.XianMo_OL.NoticeCenter.getInstance().getMessages(1)).stream()
				.anyMatch(o -> text.equals(((com.eldato.XianMo_OL.MenuEntry) o).text));
	}
}
