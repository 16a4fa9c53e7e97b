/*
 * Fetches one url with a GET on its own thread, buffers the whole body in memory and, on success,
 * hands it to callback with status 0 and key. A non-200 status or any exception reports status 1
 * with a message and no data, and requestId is echoed in every call.
 */
package com.eldato.XianMo_OL;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

/**
 * HTTP 请求线程 
 */
class HttpRequestThread extends Thread {
	final Downloader owner;
	int requestId;	//请求标识
	DownloadCallback callback;	//回调接口
	String url;		//请求url 
	String key;		//成功时回传的标识 

	Timer timer; 
	ConnectionWatchdog timeoutTask;

	InputStream input = null;

	HttpRequestThread(Downloader thread) {
		super();
		owner=thread;
	}

	@Override
	public void run() { 
		try {  
			// 返回结果集
			HttpURLConnection _con = (HttpURLConnection) new URL(url).openConnection();
			_con.setRequestProperty("User-Agent", "NetFox");
			int _resp = _con.getResponseCode();

			if (_resp != 200) {
				callback.onResult(requestId, 1, "请求失败，状态码 " + _resp, null); 
				return;
			}

			input = _con.getInputStream();

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int len; 

			// 启动看门狗 
			timer = new Timer();
			timeoutTask = new ConnectionWatchdog(owner,this); 
			// The watchdog fires once and is started only after the status line arrives, so it
			// limits the whole body read to 30 seconds rather than each chunk.
			timer.schedule(timeoutTask, 30 * 1000);

			while ((len = input.read(buff)) != -1) { 
				stream.write(buff, 0, len);
			}

			byte[] _result = stream.toByteArray(); 
			// The watchdog is stopped before the result is handed to the callback.
			timeoutTask.cancel();
			timer.cancel();
			callback.onResult(requestId, 0, key, _result);
		} catch (Exception ex) { 
			ex.printStackTrace();
			callback.onResult(requestId, 1, ex.toString(), null);
		} finally {
			if (timer != null)
				timer.cancel();
			try {
				if (input != null)
					input.close(); 
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
