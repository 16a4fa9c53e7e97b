package com.eldato.UI;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ErrorLogger;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.graphics.TileMap;
import com.eldato.graphics.TileMap2;
import com.eldato.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLGameView's renderer. Each frame runs on the GL thread in this order: the queued runnables,
 * the deferred texture releases, removal of views marked removed, then the drawing of the current
 * mode (LoginScreen while idle; map layers, CityScene and the view layers while active), the
 * banner and message dialogs on top, the debug overlays, and an armed screenshot. The frame is
 * then held to GLGameView's fps limit.
 */
class GameRenderer implements GLSurfaceView.Renderer {
	static final String logTag = GameRenderer.class.getSimpleName() + " ";
	/** Folder under the game's base path where screenshots are written. */
	static final String screenshotDir = "/screenshot/";

	final GLGameView view;

	GameRenderer(GLGameView view) {
		this.view = view;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		DebugLog.logCall(logTag, "onSurfaceCreated", "gl=" + gl);
		// Texture groups are released through the pool's GL handle, which must be this surface's.
		GLGameView.gl = gl;
		ResourcePool.setGl(gl);
		gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
		gl.glShadeModel(GL10.GL_FLAT);
		// 2D only: no depth test, no dithering.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
	}

	/**
	 * Same rule as GLLoadViewRenderer: the longer side is the width, and the scales map the
	 * 800x480 logical view onto the screen, e.g. 1280x720 gives 1.6 and 1.5.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		DebugLog.logDebugCall(logTag, "onSurfaceChanged", "当前的屏幕宽=" + width + ",高=" + height);
		int longSide = Math.max(width, height);
		int shortSide = Math.min(width, height);
		if (longSide != GlDrawer.getScreenWidth() || shortSide != GlDrawer.getScreenHeight()) {
			GlDrawer.setScreenSize(longSide, shortSide);
			GlDrawer.setScaleX((float) GlDrawer.getScreenWidth() / GlDrawer.getViewWidth());
			GlDrawer.setScaleY((float) GlDrawer.getScreenHeight() / GlDrawer.getViewHeight());
		}
		gl.glViewport(0, 0, width, height);
		setProjection(gl);
	}

	/**
	 * Pixel projection with y growing downward from the top-left corner.
	 */
	private void setProjection(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, 0.0F, GlDrawer.getScreenWidth(), GlDrawer.getScreenHeight(), 0.0F);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long start = System.currentTimeMillis();
		// Frames per second including the sleep of the fps limit.
		if (view.frameStart > 0) {
			view.idleFps = 1000 / Math.max(1L, start - view.frameStart);
		}
		view.frameStart = start;
		view.magicTime = 0;
		GLGameView.gl = gl;

		runQueuedTasks();
		releaseTextures(gl);
		purgeLayers();

		setProjection(gl);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Everything below draws in logical view units.
		gl.glScalef(GlDrawer.getScaleX(), GlDrawer.getScaleY(), 1.0F);
		GlDrawer.getInstance(gl).setClip(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
		Texture2D.setSmooth(true);
		try {
			if (GLGameView.mode == GLGameView.stateActive) {
				drawGame(gl);
			} else if (GLGameView.mode == GLGameView.stateIdle) {
				if (LoginScreen.getInstance() != null) {
					LoginScreen.getInstance().draw(gl);
				}
			}
			// The banner and the message dialogs take touches before everything else in
			// GLGameView.onTouchEvent, so they are drawn over everything, in both modes.
			if (view.hasBanner) {
				view.drawMenu(gl);
			}
			view.messageViewGroup.draw(gl);
			view.drawMemory(gl);
			view.drawServerTime(gl);
			TimerManager.getInstance().removeFinished();
		} catch (Exception e) {
			// A failing frame is logged and skipped; the next frame starts clean.
			e.printStackTrace();
			ErrorLogger.logError(e);
		}
		// Drops any clip a view left set, so every frame starts unclipped.
		GlDrawer.getInstance(gl).clearClip(gl);

		if (GLGameView.ready) {
			// Cleared first, so a failing capture is not retried every frame.
			GLGameView.ready = false;
			takeScreenshot(gl);
		}
		gl.glFlush();
		CityScene.frameCounter++;

		view.totalTime = System.currentTimeMillis() - start;
		view.otherTime = view.totalTime - view.magicTime;
		// Frames per second the drawing alone would allow.
		view.realFps = 1000 / Math.max(1L, view.totalTime);
		view.drawFps(gl);
		limitFrameRate(start);
	}

	/**
	 * Active mode, back to front in the reverse of GLGameView's touch order: map layers and the
	 * scene, NPC hints, dialogLayer, topLayer, the scene's overlays, the guide's arrows, the
	 * scrolling notice, the announcement, and the popup of buttonA/buttonB.
	 */
	private void drawGame(GL10 gl) {
		CityScene scene = CityScene.getInstance();
		if (scene == null) {
			return;
		}
		long mapStart = System.currentTimeMillis();
		// CityScene.draw moves the camera, sprites and scripts; it draws nothing itself.
		scene.draw(gl);
		if (scene.state == 0 || scene.state == 33) {
			drawMapLayers(gl, scene);
		}
		view.magicTime = System.currentTimeMillis() - mapStart;

		scene.drawScene(gl);
		boolean guideAllowed = TeachGuide.getInstance() != null && !scene.bossWaiting && !scene.factionMapFlag
				&& !scene.bossActive;
		if (guideAllowed) {
			// Panel 1 points at NPCs on the map, so it stays under the panels.
			TeachGuide.getInstance().draw(gl, 1);
		}
		view.dialogLayer.draw(gl);
		view.topLayer.draw(gl);
		scene.drawOverlays(gl);
		if (guideAllowed) {
			// Panel 2 marks areas and buttons, panel 0 the remaining steps (icons, pictures,
			// drags, tips); both point at panels, so they go over them.
			TeachGuide.getInstance().draw(gl, 2);
			TeachGuide.getInstance().draw(gl, 0);
		}
		scene.drawScrollText(gl);
		scene.drawEnterPrompt(gl);
		scene.drawBattleOverlay(gl);
	}

	/**
	 * The map layers GLGameView holds, back to front: far backgrounds (picFrames), lower
	 * buildings (listenersR), the main map's back layers (picFramesB), the sprite layers
	 * (listenersS) and upper buildings (listenersT), the main map's front layers, the foregrounds
	 * (picFramesC), and last the over layers and overlay sprites of every sprite layer. Each map
	 * keeps the viewport CityScene.updateCamera gave it; the whole map is moved down by the
	 * scene's shake offset.
	 */
	private void drawMapLayers(GL10 gl, CityScene scene) {
		int shake = scene.shakeOffset;
		drawMaps(gl, view.picFrames, shake, 0);
		drawSpriteLayers(gl, view.listenersR, shake);
		drawMaps(gl, view.picFramesB, shake, 1);
		drawSpriteLayers(gl, view.listenersS, shake);
		drawSpriteLayers(gl, view.listenersT, shake);
		drawMaps(gl, view.picFramesB, shake, 2);
		drawMaps(gl, view.picFramesC, shake, 0);
		drawSpriteOverLayers(gl, view.listenersR, shake);
		drawSpriteOverLayers(gl, view.listenersS, shake);
		drawSpriteOverLayers(gl, view.listenersT, shake);
	}

	/**
	 * part 0 draws whole maps, 1 only their back layers and 2 only their front layers.
	 */
	private void drawMaps(GL10 gl, ArrayList maps, int offsetY, int part) {
		for (int i = 0; maps != null && i < maps.size(); i++) {
			TileMap map = (TileMap) maps.get(i);
			if (map != null) {
				if (part == 1) {
					map.drawBack(gl, 0, offsetY);
				} else if (part == 2) {
					map.drawFront(gl, 0, offsetY);
				} else {
					map.draw(gl, 0, offsetY);
				}
			}
		}
	}

	private void drawSpriteLayers(GL10 gl, ArrayList layers, int offsetY) {
		for (int i = 0; layers != null && i < layers.size(); i++) {
			TileMap2 layer = (TileMap2) layers.get(i);
			if (layer != null) {
				layer.drawSorted(gl, 0, offsetY, null, false);
			}
		}
	}

	/**
	 * Must follow drawSpriteLayers for the same layers: the over layer uses the visibility that
	 * drawSorted computed.
	 */
	private void drawSpriteOverLayers(GL10 gl, ArrayList layers, int offsetY) {
		for (int i = 0; layers != null && i < layers.size(); i++) {
			TileMap2 layer = (TileMap2) layers.get(i);
			if (layer != null) {
				layer.drawOverLayer(gl, 0, offsetY);
				layer.drawOverlays(gl, 0, offsetY);
			}
		}
	}

	/**
	 * Runs the runnables queued before this frame. One queued while they run waits for the next
	 * frame, so a runnable that queues itself again cannot stall the frame.
	 */
	private void runQueuedTasks() {
		Vector queue = view.runnables;
		int count = queue != null ? queue.size() : 0;
		for (int i = 0; i < count && !queue.isEmpty(); i++) {
			Runnable task = (Runnable) queue.remove(0);
			try {
				task.run();
			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.logError(e);
			}
		}
	}

	/**
	 * Releases the textures handed to GLGameView for release; GL objects can only be deleted on
	 * this thread.
	 */
	private void releaseTextures(GL10 gl) {
		Vector pending = view.observers;
		while (pending != null && !pending.isEmpty()) {
			Texture2D texture = (Texture2D) pending.remove(0);
			if (texture != null) {
				texture.release(gl);
			}
		}
	}

	/**
	 * removeView only marks a view; it is recycled and dropped here, on the GL thread, under the
	 * view's lock so a touch being routed sees either the old or the new child list.
	 */
	private void purgeLayers() {
		synchronized (view) {
			view.topLayer.purgeRemoved();
			view.dialogLayer.purgeRemoved();
			view.messageViewGroup.purgeRemoved();
		}
	}

	/**
	 * Sleeps out the rest of GLGameView.fpsInterval; 35 fps gives frames of at least 28 ms.
	 */
	private void limitFrameRate(long frameStart) {
		long rest = view.fpsInterval - (System.currentTimeMillis() - frameStart);
		if (rest > 0) {
			try {
				Thread.sleep(rest);
			} catch (InterruptedException e) {
				// Woken early: the next frame simply starts sooner.
			}
		}
	}

	/**
	 * Reads the whole screen back and writes it as a PNG on a separate thread, so the frame does
	 * not wait for compression and storage.
	 */
	private void takeScreenshot(GL10 gl) {
		try {
			Bitmap bitmap = GlDrawer.getInstance(gl).capturePixels(gl, 0, 0, GlDrawer.getScreenWidth(),
					GlDrawer.getScreenHeight());
			String name = "shot_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
			File file = new File(Tools.getBasePath() + screenshotDir, name);
			new Thread(new ScreenshotWriter(bitmap, file)).start();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logError(e);
		}
	}

	/**
	 * Writes one captured screen to a PNG file and recycles the bitmap.
	 */
	static class ScreenshotWriter implements Runnable {
		private final Bitmap bitmap;
		private final File file;

		ScreenshotWriter(Bitmap bitmap, File file) {
			this.bitmap = bitmap;
			this.file = file;
		}

		@Override
		public void run() {
			try {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				FileOutputStream out = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
				DebugLog.logDebugCall(logTag, "takeScreenshot", "截图已保存: " + file.getAbsolutePath());
			} catch (Exception e) {
				DebugLog.logErrorCall(logTag, "takeScreenshot", "截图保存失败: " + e);
			} finally {
				bitmap.recycle();
			}
		}
	}
}
