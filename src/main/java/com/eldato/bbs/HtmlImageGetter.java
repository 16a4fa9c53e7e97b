/*
 * Supplies images for Html text shown in a TextView, backed by a file cache keyed by the MD5 of
 * the image URL. A cached file that decodes is returned directly. Otherwise a PlaceholderDrawable
 * holding the default image is returned at once, and an ImageLoadTask downloads into the same
 * cache path. The task then swaps the real image into that placeholder and refreshes textView.
 */
package com.eldato.bbs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.widget.TextView;

import com.pokercity.xianmoOL.DK.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class HtmlImageGetter implements Html.ImageGetter {

	private Context context;
	private StatusCallback style;

	/**
	 * Read by ImageLoadTask to set its text again after a download finishes.
	 */
	TextView textView;

	public HtmlImageGetter(Context context, TextView textView,
			StatusCallback style) {
		super();
		this.context = context;
		this.textView = textView;
		this.style = style;
	}

	public Drawable getDrawable(String source) {

        if (source == null) {
            source = "";
        }
        // The marker is appended once, so the cache name and the download URL both include it. For
        // example, source "a.png" becomes "a.png&flag=1", and the MD5 of that names the file. A
        // null source ends up as just the marker.
        if (source!=null&&!source.endsWith("&flag=1")) {
            source += "&flag=1";
        }
		String newSource = Md5Util.md5Hex(source);

		String sdcardBasePath = Environment.getExternalStorageDirectory()
				.toString();
        String []strings=source.split("\\.");

        String suf=strings[strings.length-1];

		final String filePath = com.eldato.util.Tools.getBasePath() + File.separator
				+ "bbsImageCache" + File.separator
				+ newSource;

		File returnDrawbleFile = new File(filePath);

        BitmapDrawable returnDrawble = null;

		// 缓存文件存在时直接从缓存读取
		if (returnDrawbleFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(
						returnDrawbleFile.getAbsolutePath());
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				// A cache file that does not decode is downloaded again below.
				if (bitmap == null) throw new java.io.IOException("undecodable " + filePath);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
					outstream.write(buffer, 0, len);
				}
				byte[] data = outstream.toByteArray();
				returnDrawble = new BitmapDrawable(bitmap);
				fis.close();
				outstream.close();
                //如果未设置setBounds，则图片不会在TextView中显示。
                returnDrawble.setBounds(0, 0, returnDrawble.getIntrinsicWidth(), returnDrawble.getIntrinsicHeight());
				return returnDrawble;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

        Resources res = context.getResources();
        PlaceholderDrawable placeholder = new PlaceholderDrawable(this, res.getDrawable(R.drawable.defualt_image));
        returnDrawble = placeholder;

        // A source that is only the marker came from a null or empty URL, so nothing is downloaded
        // and the default image stays.
        if (source != null && !"&flag=1".equals(source)) {
            new ImageLoadTask(this, placeholder).execute(filePath, source);
        }

		return returnDrawble;
	}
}
