package host;

import android.opengl.GLSurfaceView;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The host's GL views (robolectric.properties): what the game queues on a view runs on the thread that draws the
 * frames, before the next frame (GameHost.frames), as on a phone's GL thread; Robolectric's shadow does the rest.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLView extends ShadowGLSurfaceView
{
	private final Queue<Runnable> events = new ConcurrentLinkedQueue<>();

	@Implementation
	protected void queueEvent(Runnable r)
	{
		events.add(r);
	}

	/** Runs what was queued on the view, in order. */
	static void runQueued(GLSurfaceView view)
	{
		for (Runnable r; (r = ((ShadowGLView) Shadow.extract(view)).events.poll()) != null; )
		{
			r.run();
		}
	}
}
