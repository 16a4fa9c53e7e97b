/*
 * Downloads one url into a local file on its own thread and resumes from however many bytes the
 * file already holds. run first probes the server and skips the transfer when the sizes already
 * match. Otherwise it streams the rest with a Range request while a DownloadWatchdog timer runs
 * beside it. Progress goes to listener as status codes: 0 for the total length, 1 for bytes so
 * far, 2 for done and 4 for retrying. Any bad status or exception bumps owner.downloadId, waits
 * owner.timeoutMillis and calls retry, which hands the same url, path and listener back to
 * owner.downloadFile.
 */
package com.eldato.XianMo_OL;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

/**
 * 下载线程 
 */
class DownloadThread extends Thread {
	final Downloader owner;
	String url;		//下载url
	String filePath;			//下载至本地地址
	MessageCallback listener;
	Timer timer; 
	/**
	 * Set only once the body transfer starts, so retry cancels it only when it exists.
	 */
	DownloadWatchdog progressTask;

	/**
	 * Kept as fields so retry can close the input stream and the finally block can close both.
	 */
	InputStream input = null;
	RandomAccessFile output = null;

	DownloadThread(Downloader thread) {
		super();
		owner=thread;
	}
	/**
	 * Closes the current stream and stops the watchdog before the owner is asked to start the same
	 * download again with the same listener.
	 */
	public void retry() { 
		try { 
			if (input != null) input.close(); 
		} catch (Exception ex) { 
			Log.d("Downloader", ex.getMessage());
			ex.printStackTrace(); 
		} 
		if (progressTask != null) progressTask.cancel(); 
		Log.d("Downloader", "重启下载");
		owner.downloadFile(url, filePath, listener);
	}
	@Override
	public void run() {
		try {
			// Everything up to and including the last '/' is the directory, and mkdirs creates any
			// missing parents so createNewFile below can succeed.
			String _file = filePath.substring(0, filePath.lastIndexOf("/")+1);
			File _path = new File(_file);
			if(!_path.exists()){
				_path.mkdirs();
			}
			_file = filePath;
			File _f = new File(_file);
			if (!_f.exists()) {
				_f.createNewFile();
				Log.d("Downloader", "创建文件 " + _file);
			}
			// The local length is the resume offset, and it is 0 for a new file.
			long _filePart = _f.length();
			Log.d("Downloader", "已下载文件长度 : " + _filePart);
			final int bytesize = 1024 * 1024;
			byte[] buff = new byte[bytesize];

			// 检测线上文件与本地文件大小，如果一致，则表示文件已经下载完成
			{
				// Probe for the whole resource: its content length is the full size, compared with
				// the local length so that a finished file is not fetched again.
				HttpURLConnection _con = (HttpURLConnection) new URL(url).openConnection();
				_con.setRequestProperty("User-Agent", "NetFox"); 
				_con.setRequestProperty("RANGE", "bytes=0-");
				int _resp = _con.getResponseCode();

				if (_resp != 206 && _resp != 200) {
					Log.d("Downloader", "请求失败，状态码 " + _resp);
					_con.disconnect();
					owner.downloadId++; 
					final String msg = (owner.timeoutMillis/1000) +"秒后第"+ owner.downloadId + "次重连";
					listener.onResult(4, "第"+ owner.downloadId + "次重连或按“返回键”退出,"+owner.timeoutMillis);
					Log.v("Downloader", msg);
					try {
						Thread.sleep(owner.timeoutMillis);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					retry();
					return;
				} else {
					int _oFileLength = _con.getContentLength();
					_con.disconnect();
					Log.d("Downloader", "来自网络的文件总长度 " + _oFileLength);
					// Example: with 1000 bytes on disk and a reported length of 1000, status 2 is
					// sent and no body is read.
					if (_filePart == _oFileLength) {
						listener.onResult(2, "完整文件已存在");
						Log.d("Downloader", "完整文件已存在");
						return;
					}
				}
			}

			// 使用 HttpURLConnection 来获取数据
			HttpURLConnection _con = (HttpURLConnection) new URL(url).openConnection();
			_con.setRequestProperty("User-Agent", "NetFox"); 
			// Asks only for the bytes after the local ones, e.g. bytes=300- when 300 bytes exist.
			_con.setRequestProperty("RANGE", "bytes=" + _filePart + "-");
			int _resp = _con.getResponseCode();

			if (_resp != 206 && _resp != 200) {
				Log.d("Downloader", "请求失败，状态码 " + _resp);
				owner.downloadId++; 
				final String msg = (owner.timeoutMillis/1000) +"秒后第"+ owner.downloadId + "次重连";
				listener.onResult(4, "第"+ owner.downloadId + "次重连或按“返回键”退出,"+owner.timeoutMillis);
				Log.v("Downloader", msg);
				try {
					Thread.sleep(owner.timeoutMillis);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				retry();
				return;
			}
			// A 200 means the server ignored the range and is sending the whole body, so writing
			// restarts at offset 0.
			if (_resp == 200) _filePart = 0;
			int oFileLength = _con.getContentLength();
			Log.d("Downloader", "需下载文件长度 : " + oFileLength);
			input = _con.getInputStream();
			output = new RandomAccessFile(_file, "rw");
			// Writing starts at the current end of the file, the same offset sent as the Range
			// start, so a resumed download appends; a full-body reply is written from the start.
			output.seek(_filePart);

			// With a 206 the content length covers only the remainder, so 300 local bytes plus a
			// 700-byte reply give a total of 1000; with a 200 the offset is 0 and the total is
			// just the full length.
			long _total = oFileLength + _filePart;
			Log.d("Downloader", "文件总长度 : " + _total); 

			listener.onResult(0, String.valueOf(_total));
			listener.onResult(1, String.valueOf(_filePart));

			int len = 0;
			// 启动看门狗定时器 
			timer = new Timer();
			progressTask = new DownloadWatchdog(owner, this); 
			// The watchdog first runs after 5 seconds and then every 5 seconds, and each chunk
			// written calls resetDeadline on it.
			timer.scheduleAtFixedRate(progressTask, 5000, 5000);
			// 读取数据
			while (true) {
				len = input.read(buff);  
				if (len==-1) break;
				output.write(buff, 0, len);  
				_filePart += len;
				progressTask.resetDeadline(); 
				listener.onResult(1, String.valueOf(_filePart));
			}  
			progressTask.cancel();
			listener.onResult(2, "下载完成");
			Log.d("Downloader", "下载完成，文件长度："+_f.length());
		} catch (Exception ex) {
			// Any URL or I/O error takes the same path as a bad status: count the attempt, report
			// status 4, sleep timeoutMillis on this thread, then retry.
			ex.printStackTrace();
			owner.downloadId++; 
			final String msg = (owner.timeoutMillis/1000) +"秒后第"+ owner.downloadId + "次重连";
			listener.onResult(4, "第"+ owner.downloadId + "次重连或按“返回键”退出,"+owner.timeoutMillis);
			Log.v("Downloader", msg);
			try {
				Thread.sleep(owner.timeoutMillis);
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
			retry();
		} finally {
			// Runs on every exit, including the early returns and after retry, so the timer thread
			// stops and the file handle is released.
			if (timer != null) timer.cancel();
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
