/*
 * Background download for one HtmlImageGetter image. doInBackground fetches the URL with a GET and
 * writes the bytes to the cache file, creating or emptying the cache directory first. It then
 * decodes that file into a bounded BitmapDrawable. onPostExecute puts the image into the
 * placeholder the getter already returned, then sets the TextView text again so it is laid out
 * anew.
 */
package com.eldato.bbs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageLoadTask extends AsyncTask<String, Void, Drawable> {
	final HtmlImageGetter imageGetter;
    
	/**
	 * This is the drawable the getter's caller already holds. Returning it from doInBackground
	 * means no usable image, since onPostExecute skips it.
	 */
	private PlaceholderDrawable placeholder;
    public ImageLoadTask(HtmlImageGetter imgGeterhtmlimgeGeritter, PlaceholderDrawable placeholder) {
        imageGetter = imgGeterhtmlimgeGeritter;
        this.placeholder = placeholder;
    }

    @Override
    protected Drawable doInBackground(String... names) {
    	
    	// Parameters are positional: names[0] is the cache file path and names[1] is the URL,
    	// matching the execute call in HtmlImageGetter.
    	String savePath = names[0];
    	String urlstr = names[1];
        InputStream in = null;
        HttpURLConnection con = null;				
	    try {
	        URL url = new URL(urlstr);
	        con = (HttpURLConnection) url.openConnection();
	        con.setRequestMethod("GET");
	        con.setDoInput(true);
	        con.setDoOutput(false);
	        con.setUseCaches(false);
	
	        int rc;
	        try {
	            con.setRequestProperty("Content-Type", "application/octet-stream");
	            rc = con.getResponseCode();
	        } catch (Exception e) {
	            // 取不到响应时保留占位图
	            return null;
	        }
	        // Any status other than 200 skips the body and returns null, which leaves the
	        // placeholder showing.
	        if (rc == HttpURLConnection.HTTP_OK) {
	            // 得到的输入流，保存
	            in = con.getInputStream();
	
	            if (in == null) {
	                return placeholder;
	            }
	            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
	            byte[] buffer = new byte[4096];
	            int len = 0;
	            while ((len = in.read(buffer)) != -1) {
	                outstream.write(buffer, 0, len);
	            }
	            // 得到想要的byte[]
	            byte[] data = outstream.toByteArray();
	            in.close();
	            if (data == null || data.length == 0) {
	                return placeholder;
	            }
	            File saveFile = new File(savePath);
	            String dirSave = saveFile.getParent();
	            File f = new File(dirSave);
	            if (!f.exists()) {
	                // 创建该目录
	                f.mkdirs();
	            } else {
	                // 缓存目录超过50MB时清空后重建
	                long length = BbsUtils.getDirSize(f);
	                // 52428800 is 50 × 1024 × 1024 bytes. The size check runs before the new file
	                // is written, so the limit only takes effect on a later download.
	                if (length > 52428800L) {
	                    if (BbsUtils.deleteDirectory(dirSave)) {
	                        new File(dirSave).mkdirs();
	                    }
	                }
	            }
	            saveFile.createNewFile();
	            FileOutputStream fos = new FileOutputStream(saveFile);
	            try {
	                fos.write(data, 0, data.length);
	                fos.close();
	            } catch (Exception e) {
	                try {
	                    fos.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	                // A failed write removes the partial file, so a later getDrawable call finds
	                // no truncated cache entry and downloads again.
	                saveFile.delete();
	                throw e;
	            }
	            in.close();
                // The saved file, not the in-memory bytes, is decoded, so the result matches what
                // later cache hits will read.
                FileInputStream fis = new FileInputStream(savePath);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(fis);
                } finally {
                    fis.close();
                }
                BitmapDrawable returnDrawable = new BitmapDrawable(bitmap);
                //如果未设置setBounds，则图片不会在TextView中显示。
                returnDrawable.setBounds(0, 0, returnDrawable.getIntrinsicWidth(), returnDrawable.getIntrinsicHeight());
                return returnDrawable;
	        }
	        con.disconnect();
	        return null;
        } catch (Exception e) {
	        e.printStackTrace();
	        try {
	            if (in != null)
	                in.close();
	        } catch (Exception e1) {
	            e1.printStackTrace();
	        }
	        // Errors return the placeholder, which onPostExecute treats the same as no result.
	        return placeholder;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

    }
    
    @Override
    protected void onPostExecute(Drawable drawable) {
        super.onPostExecute(drawable);

        // 返回的是占位图本身时无需替换
        if (drawable != null && drawable != placeholder) {
            // setDrawable resizes the placeholder's bounds to the downloaded image. Setting the
            // text again makes the TextView measure the image span with those new bounds.
            placeholder.setDrawable(drawable);
            // 重新设置文本以刷新显示的图片
            imageGetter.textView.setText(imageGetter.textView.getText());
        }

    }
}
