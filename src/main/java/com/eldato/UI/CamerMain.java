/*
 * Runs a full-screen camera preview on a SurfaceView and takes pictures from hardware keys.
 * initViews registers the activity as the surface callback only when external storage is mounted.
 * surfaceChanged then opens and configures the camera through startPreview, and surfaceDestroyed
 * stops it. The previewing, shutterPending and captured flags are shared by the key handler and by
 * the focus and picture callback objects, which all receive this activity. The static instance
 * field and releaseBitmap let other classes reach it without a reference.
 */
package com.eldato.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.eldato.XianMo_OL.DebugLog;
import com.pokercity.xianmoOL.DK.R;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class CamerMain extends Activity implements SurfaceHolder.Callback,
		OnClickListener
{
	/**
	 * Among sizes whose width/height ratio is within 0.1 of width/height, picks the one whose
	 * height is nearest the requested height. If none qualifies, it picks the nearest height over
	 * all sizes. It returns null for a null or empty list. Example: a 1280x960 target (ratio
	 * 1.333) with sizes 1280x720, 640x480 and 960x720 skips 1280x720 (ratio 1.778) and picks
	 * 960x720, which is 240 away in height.
	 */
	public static Size findBestSize(final List<Size> sizes, final int width,
			final int height)
	{

		Size bestSize = null, tmpSize = null;
		double ASPECT_TOLERANCE = 0.1;
		double minDiff = Double.MAX_VALUE;
		final double targetRatio = (double) width / height;
		if (sizes == null)
			return bestSize;
		for (final Iterator<Size> it = sizes.iterator(); it.hasNext();)
		{
			tmpSize = it.next();
			if (Math
					.abs((double) tmpSize.width / tmpSize.height - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// Strict less-than keeps the earliest of equally close sizes.
			if (Math.abs(tmpSize.height - height) < minDiff)
			{
				bestSize = tmpSize;
				minDiff = Math.abs(tmpSize.height - height);
			}
		}
		// No size matched the aspect tolerance, so the search repeats on height alone.
		if (bestSize == null)
		{
			minDiff = Double.MAX_VALUE;
			for (final Iterator<Size> it = sizes.iterator(); it.hasNext();)
			{
				tmpSize = it.next();
				if (Math.abs(tmpSize.height - height) < minDiff)
				{
					bestSize = tmpSize;
					minDiff = Math.abs(tmpSize.height - height);
				}
			}
		}
		return bestSize;
	}

	public static CamerMain instance;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private int screenWidth;
	private int screenHeight;
	private File sdCardDir;
	private ProgressDialog progressDialog;
	private Camera camera;
	// 日志标签
	private String logTag = "HIPPO";
	/**
	 * True once startPreview has started the preview and until stopCamera runs. It stops
	 * startPreview from reopening or reconfiguring the camera.
	 */
	boolean previewing = false;
	Camera.ShutterCallback shutterCallback = new ShutterCallbackImpl(this);
	android.hardware.Camera.PictureCallback rawPictureCallback = new JpegPictureCallback(this);
	/**
	 * Set by the key handler and startCapture. While either this or captured is true, onKeyDown
	 * ignores the camera and focus keys.
	 */
	boolean shutterPending;
	boolean captured;
	Camera.PictureCallback pictureCallback = new RawPictureCallback(this);
	private static Bitmap cachedBitmap;
	public static String photoDir = "/phototemp/";

	private boolean isSdCardMounted()
	{
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	/**
	 * Does nothing unless a preview is running. Setting camera to null afterwards keeps onDestroy
	 * from releasing it a second time.
	 */
	final void stopCamera()
	{
		if (null != camera && previewing)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void showToast(String text, boolean longOrShort)
	{
		if (longOrShort)
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the camera only when none is held. It then sets orientation, JPEG format, picture size
	 * and a matching preview size before starting the preview.
	 */
	private void startPreview() throws IOException
	{
		if (!previewing && null == camera)
		{
			DebugLog.logVerbose("照片", "非预览模式，打开相机");
			camera = Camera.open();
		}
		if (null != camera && !previewing)
		{
			DebugLog.logVerbose(this.logTag, "inside the camera");
			Camera.Parameters parameters = camera.getParameters();
			List supportPreviewList = parameters
					.getSupportedPreviewSizes();
			List supportPictureList = parameters.getSupportedPictureSizes();
			// These two loops only log the supported preview and picture sizes.
			for (int index = 0; (supportPreviewList != null)
					&& (index < supportPreviewList.size()); index++)
			{
				Size size = (Size) supportPreviewList.get(index);
				DebugLog.logVerbose("照片", "第" + index + "个照相机的预览区域宽："
						+ size.width + "照相机的预览区域的高:"
						+ size.height);
			}
			for (int index = 0; (supportPictureList != null)
					&& (index < supportPictureList.size()); index++)
			{
				Size size = (Size) supportPictureList.get(index);
				DebugLog.logVerbose("照片", "第" + index
						+ "个照相机的支持图片的宽：" + size.width
						+ "照相机的支持图片的高:" + size.height);
			}
			// A configuration orientation of 2 is landscape; any other value sets the "portrait"
			// parameter.
			if (getResources().getConfiguration().orientation != 2)
			{
				DebugLog.logVerbose("照片", "摄像头为横屏");
				parameters.set("orientation", "portrait");
			} else
			{
				DebugLog.logVerbose("照片", "摄像头为竖屏");
				parameters.set("orientation", "landscape");
			}
			// 256 is the ImageFormat.JPEG value.
			parameters.setPictureFormat(256);
			int width = 0;
			int height = 0;
			if (supportPictureList != null)
			{
				// Starts from the first listed size. Each later size is taken only if it fits
				// within the current choice and still covers the screen. Example: a screen of
				// 800x480 with sizes 2048x1536, 1280x960 and 640x480 moves from 2048x1536 to
				// 1280x960, then skips 640x480 because it is narrower than the screen. If the
				// first size is already smaller than the screen, no later size passes and the
				// first is kept.
				Size size = (Size) supportPictureList.get(0);
				width = size.width;
				height = size.height;
				// smallest picture size that still covers the screen
				for (int index = 0; (supportPictureList != null)
						&& (index < supportPictureList.size()); index++)
				{
					size = (Size) supportPictureList.get(index);
					if ((size.width > width) || (size.width < screenWidth)
							|| (size.height > height)
							|| (size.height < screenHeight))
						continue;
					width = size.width;
					height = size.height;
				}
				DebugLog.logVerbose("照片", "所取的图片的宽高照相机的宽：" + width
						+ "照相机的高:" + height);
			}
			// The preview size is matched to the chosen picture's aspect ratio and height.
			Size s = findBestSize(
					parameters.getSupportedPreviewSizes(), width, height);
			parameters.setPreviewSize(s.width, s.height);
			DebugLog.logVerbose("照片", "照相机预览框的宽：" + s.width + "照相机预览框的高:"
					+ s.height);
			parameters.setPictureSize(width, height);
			camera.setParameters(parameters);
			// Needs a created surface, which holds because this is reached only from
			// surfaceChanged.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Does nothing without an open camera. pictureCallback fills the raw-data slot and
	 * rawPictureCallback fills the JPEG slot of takePicture.
	 */
	private void takePicture()
	{
		if (null == camera)
			return;
		camera.takePicture(shutterCallback, pictureCallback, rawPictureCallback);
	}

	/**
	 * Recycles the cached bitmap only if one exists and is not yet recycled. Only in that case
	 * does it also ask MyView.instance to release its bitmaps.
	 */
	public static void releaseBitmap()
	{
		if (!((cachedBitmap == null) || (cachedBitmap.isRecycled())))
		{
			cachedBitmap.recycle();
			cachedBitmap = null;
			if (MyView.instance != null)
				MyView.instance.releaseBitmaps();
		}
	}

	FocusCallback autoFocusCallback;

	/**
	 * Creates the focus callback once and afterwards only updates its take-picture flag, so one
	 * object serves every focus request. The flag is stored even when no camera is open.
	 */
	private void autoFocus(boolean takePicture)
	{
		if (autoFocusCallback == null)
		{
			autoFocusCallback = new FocusCallback(this, takePicture);
		} else
		{
			autoFocusCallback.setTakePicFlag(takePicture);
		}
		if (null == camera)
			return;
		camera.autoFocus(autoFocusCallback);
	}

	/**
	 * Marks a shot as pending, sets MyView's focusState to 1 and redraws it before requesting
	 * autofocus. MyView.instance must be non-null.
	 */
	public void startCapture(boolean takePicture)
	{
		shutterPending = true;
		MyView.instance.focusState = 1;
		MyView.instance.invalidate();
		autoFocus(takePicture);
	}

	/**
	 * Without mounted storage, only a toast is shown and no surface callback is registered. In
	 * that case surfaceChanged never runs and the camera is never opened.
	 */
	public void initViews()
	{
		setContentView(R.layout.camermain);
		if (!isSdCardMounted())
		{
			showToast(getResources().getText(R.string.str_err_nosd).toString(), true);
		} else
		{
			sdCardDir = Environment.getExternalStorageDirectory();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			DebugLog.print("========intScreenX:"
					+ screenWidth);
			DebugLog.print("========intScreenY:"
					+ screenHeight);
			surfaceView = (SurfaceView) findViewById(R.id.sv);
			surfaceHolder = surfaceView.getHolder();
			// 3 is the push-buffers surface type.
			surfaceHolder.setType(3);
			surfaceHolder.addCallback(this);
		}
	}

	public void closeActivity()
	{
		this.finish();
	}

	public void onClick(View v)
	{

	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 1 is the no-title window feature, and the flag 1024 below is full screen.
		requestWindowFeature(1);
		getWindow().addFlags(1024);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(0);
		progressDialog.setMessage("请稍等。。。。");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		initViews();
		instance = this;
	}

	protected void onDestroy()
	{
		DebugLog.logVerbose(this.logTag, "onDestroy()");
		super.onDestroy();
		// Covers a camera that was opened but never reached previewing, which stopCamera leaves
		// alone.
		if (null != camera)
			camera.release();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * Always returns true, so every key, Back included, is consumed here and never reaches the
	 * default handling. The camera key shoots without autofocus. The focus key starts autofocus
	 * with takePicture false, and only on its first press, not on repeats.
	 */
	@Override
	public boolean onKeyDown(int i, KeyEvent event)
	{
		DebugLog.logVerbose(logTag, "event.getRepeatCount():"
				+ event.getRepeatCount());
		DebugLog.logVerbose(logTag, "onKeyDown keyCode:"
				+ i
				+ " KeyEvent.KEYCODE_CAMERA:"
				+ KeyEvent.KEYCODE_CAMERA
				+ " KeyEvent.KEYCODE_FOCUS"
				+ KeyEvent.KEYCODE_FOCUS);
		if ((i == KeyEvent.KEYCODE_CAMERA) && !shutterPending && !captured)
		{
			DebugLog.logVerbose(this.logTag,
					"keyCode == KeyEvent.KEYCODE_CAMERA && event.getRepeatCount() == 0");
			shutterPending = true;
			captured = true;
			takePicture();
		} else if ((i == KeyEvent.KEYCODE_FOCUS) && (event.getRepeatCount() == 0)
				&& !shutterPending && !captured)
		{
			DebugLog.logVerbose(this.logTag,
					"keyCode == KeyEvent.KEYCODE_FOCUS&& event.getRepeatCount() == 0");
			startCapture(false);
		}
		return true;
	}

	protected void onPause()
	{
		DebugLog.logVerbose(this.logTag, "onPause()");
		super.onPause();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * If setPreviewDisplay throws, the camera stays open with previewing false, so the next
	 * surface change retries the configuration.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		DebugLog.logVerbose(this.logTag, "Surface Changed");
		try
		{
			startPreview();
			return;
		} catch (IOException e)
		{
			DebugLog.logVerbose(this.logTag, "开启摄像头的时候出错");
			e.printStackTrace();
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		DebugLog.logVerbose(this.logTag,
				"Surface surfaceCreated");
	}

	/**
	 * Releases the camera when the preview surface goes away. A new surface triggers
	 * surfaceChanged, which opens it again.
	 */
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		DebugLog.logVerbose(this.logTag,
				"Surface surfaceDestroyed");
		stopCamera();
	}
}
