/*
 * Fetches images by URL. downloadDrawable first tries a file under the base path's bbsImageCache
 * folder, named by the URL's MD5 hex. On a miss it downloads with HTTP GET, saves the bytes to
 * that file and decodes the saved file. It reports to the StatusCallback: 1 before a download, 2
 * with a percentage, 3 after success and 4 with an error message. loadDrawable instead checks an
 * in-memory map of SoftReferences and, on a miss, starts an ImageLoaderThread with an
 * ImageLoadHandler and returns null.
 */
package com.eldato.bbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片下载器，带本地文件缓存与内存软引用缓存。
 */
public class ImageLoader {
	/**
	 * Maps a URL to a SoftReference of a Drawable; the collector may clear the drawable, and
	 * loadDrawable then treats the entry as a miss.
	 */
	@SuppressWarnings("unchecked")
	Map cache;
	StatusCallback listener;
	Context context;

	public ImageLoader(StatusCallback listener, Context context) {
		cache = Collections.synchronizedMap(new HashMap());
		this.listener = listener;
		this.context = context;
	}

	public static Drawable downloadDrawable(Context context, String url,
			StatusCallback listener) {
		// A null or empty URL returns null before any status is reported.
		if (url == null || "".equals(url)){
			return null;
		}
		Drawable d = null;
		InputStream in = null;
		FileOutputStream fos = null;
		HttpURLConnection mHttpConn = null;
		try {
			String path = Tools.getBasePath() + File.separator + "bbsImageCache" + File.separator + Md5Util.md5Hex(url);
			File localFile = new File(path);
			// File.length() is 0 for a missing file, so readLen, the byte count behind the
			// percentage, starts at 0 on every path that reaches the download.
			long readLen = localFile.length();
			boolean localExist = localFile.exists();
			if (localExist) { // 如果本地已存在，则直接读取
				d = Drawable.createFromPath(path);
				if (d != null) {
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					return d;
				}
				// A cached file that cannot be decoded is deleted so that the download rewrites
				// it. listener is called here without a null check, so a caller must pass one.
				localFile.delete();
				readLen = 0;
				listener.onStatus(1, "");
			}
			else {
				listener.onStatus(1, "");
			}

	        URL mHttpUrl = new URL(url);
	        mHttpConn = (HttpURLConnection) mHttpUrl
	            .openConnection();
	        mHttpConn.setRequestMethod("GET");
	
	        mHttpConn.setDoInput(true);
	        mHttpConn.setDoOutput(false);
	        mHttpConn.setUseCaches(false);
	        int responseCode = 0;
	        try {
	        	mHttpConn.setRequestProperty("Content-Type",
	        			"application/octet-stream");
	        	responseCode = mHttpConn.getResponseCode();
	        } catch (Exception ex) {
	        	listener.onStatus(4, "获取图片失败");
	    		return null;
	        }
	        // Any HTTP status other than 200 ends with status 4 carrying that code, and no file is
	        // written.
	        if (responseCode != 200) {
	        	mHttpConn.disconnect();
	        	listener.onStatus(4, "联网失败，错误代码" +  responseCode + "，请稍后再试");
	    		return null;
	        }
			long totalLen = mHttpConn.getContentLength();
			in = mHttpConn.getInputStream();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte b[] = new byte[4096];
			int i = 0;
			while ((i = in.read(b)) != -1) {
				readLen = readLen + i;
				// Content length is -1 when the server omits it, and then no percentage is sent.
				// With 8192 expected and 3000 read, 3000/8192*100 formats as 36.62%.
				if (totalLen > 0) {
					listener.onStatus(2, "" + new DecimalFormat("#.##").format((double) readLen / totalLen * 100) + "%");
				}
				baos.write(b, 0, i);
			}
			byte imageData[] = baos.toByteArray();
			in.close();
			// An empty body returns null with no file written and no status 3 or 4.
			if (imageData == null || imageData.length <= 0) {
				return null;
			}
			String parentPath = localFile.getParent();
			File f = new File(parentPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			localFile.createNewFile();
			fos = new FileOutputStream(localFile);
			try {
				fos.write(imageData, 0, imageData.length);
				fos.close();
			} catch (Exception e) {
				// A file cut short is not left in the cache.
				localFile.delete();
				throw e;
			}
			in.close();

			FileInputStream fis = new FileInputStream(path);

			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			d = new BitmapDrawable(bitmap);
			fis.close();
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			listener.onStatus(3, "");
            mHttpConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (in != null) in.close();
			} catch (Exception ignored) {
			}
			try {
				if (fos != null) fos.close();
			} catch (Exception ignored) {
			}
			if (mHttpConn != null) {
				mHttpConn.disconnect();
			}
			if (listener != null) {
				listener.onStatus(4, "获取图片失败");
			}
		}

		return d;
	}

	// 加载指定url的图片drawable：内存缓存中存在则直接返回，否则启动线程加载并返回null
	public Drawable loadDrawable(final String url,
			final ImageView imageView, final ImageLoadCallback imageCallback) {

		// A hit whose SoftReference has been cleared falls through to a fresh load.
		if (cache.containsKey(url)) {
			SoftReference softReference = (SoftReference) cache.get(url);
			Drawable drawable = (Drawable) softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}

		final ImageLoadHandler handler = new ImageLoadHandler(this, imageCallback,
				imageView, url);
		// Each miss starts a new thread, and the caller gets null at once.
		new ImageLoaderThread(this, url, handler) .start();

		return null;
	}

}
