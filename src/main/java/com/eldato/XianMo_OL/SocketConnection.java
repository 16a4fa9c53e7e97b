/*
 * Keeps one TCP push connection: connect opens the socket to host and port, sends the session id
 * and starts a SocketReader thread that reads the handshake, pushes and request replies. Streams,
 * pushSeq, listeners, the request queue, the timeout timer and the heartbeat are package fields
 * shared with that reader. closeSocket tears the streams down and stops the reader, and
 * notifyDisconnected also reports drops the user did not ask for.
 */
package com.eldato.XianMo_OL;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.Vector;

public class SocketConnection
{
    /**
     * 读取字节数据
     */
    final byte[] readBytes(InputStream in, int len)
    {
        // Reads exactly len bytes in chunks of at most 4096, since one read may return fewer; len
        // 10000 takes at least three reads (4096, 4096, 1808). End of stream before len bytes, or
        // any IO error, returns null.
        int BUFFER_SIZE = 4096;
        byte[] buffer = new byte[BUFFER_SIZE];
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] ret = null;

        try {
            while ( len > 0 ) {
                int size = in.read(buffer, 0, Math.min(BUFFER_SIZE, len));
                if ( size < 0 ) {
                    throw new IOException("stream closed");
                }
                bout.write(buffer, 0, size);
                len -= size;
            }
            ret = bout.toByteArray();
        }
        catch ( IOException e ) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

	/**
	 * pushSeq is the next push number expected; hasPushSeq says whether it has been taken from the
	 * handshake yet. closeSocket resets both.
	 */
	public boolean hasPushSeq;
	public byte pushSeq;

	private static SocketConnection instance;//单例
	/**
	 * Milliseconds connect sleeps before dialling; used once, then set back to 0.
	 */
	private int delay;//连接socket的时间间隔

	public static String host;
	public static int port;
	TextDataListener connectListener;//socket链接监听器
	private TextDataListener disconnectListener;//断开连接的监听器
	private Socket socket;
	private SocketReader reader;
	DataInputStream input;
	private DataOutputStream output;
	private RequestQueue pendingQueue = new RequestQueue(this);

	/**
	 * Requests sent and still waiting; SocketReader answers its head with each negative act code.
	 */
	RequestQueue requestQueue = new RequestQueue(this);
	Vector listeners = new Vector();

	/** 正在连接中 */
	private boolean connecting;
	private boolean closedByUser;//被用户断开连接
	HeartbeatTask heartbeat;

	/** 是否已经准备好接收推送消息 */
	boolean pushReady;
	//连接超时
	Timer timeoutTimer;

	/**
	 * 获取Socket的实例
	 */
	public static SocketConnection getInstance() {
		if ( instance == null ) {
			instance = new SocketConnection();
		}
		return instance;
	}

	/**
	 * 关闭连接，非主动断开时通知断开监听器
	 */
	final void notifyDisconnected()
	{
		closeSocket();
		// closedByUser is set by disconnect and cleared by connect, so a user disconnect closes
		// quietly while any other close calls the disconnect listener with (0, 0, null).
		if ((!closedByUser) && (this.disconnectListener != null))
		{
			this.disconnectListener.onText(0, 0, null);
		}
	}

	/**
	 * 设置链接的延迟
	 */
	public void setDelay(int delay)
	{
		this.delay = delay;
	}

	/**
	 * Delivers a locally built push to every listener with false as third argument and the
	 * caller's time, where SocketReader passes true and the server time.
	 */
	public void dispatchPush(int act, String content, long time)
	{
		Log.d("Socket", "Socket -- 收到伪推送消息：" + act + "," + content + " | " + this.listeners.size());
		for (int i = 0;i < this.listeners.size(); i++) {
			((PulseListener)this.listeners.get(i)).onEvent(act, content, false, time);
		}
	}

	/**
	 * 设置链接监听器
	 */
	public void setConnectListener(TextDataListener l)
	{
		this.connectListener = l;
	}

	/**
	 * 添加新的socket监听器
	 */
	public void addListener(PulseListener l)
	{
		if (l == null){
			Log.d("Socket", "要添加的监听为空");
		}
		else if (this.listeners.indexOf(l) == -1) {
			this.listeners.add(l);
			Log.v("Socket", "添加socket监听" + l.getClass().getName());
		}
	}

	public void removeListener(PulseListener l)
	{
		this.listeners.remove(l);
	}

	/**
	 * synchronized plus the connecting flag keep a second call from starting a parallel attempt;
	 * the delay sleep runs while holding the lock.
	 */
	public synchronized void connect(String sessionId)
	{
		Log.v("Socket", "connecting=" + this.connecting + ",delay=" + this.delay);
		if (!this.connecting)
		{
			this.connecting = true;//正在连接中
			this.closedByUser = false;//不是主动断开的
			if (this.delay > 0) {
				Log.v("Socket", this.delay / 1000 + "秒后连接socket服务器");
				try {
					Thread.sleep(this.delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			this.delay = 0;//连接延迟
			try	{
				//检测sessionid是否存在
				if (sessionId == null) {
					Log.v("Socket", "sessionid为空");
					this.connecting = false;
					return;
				}
				//尝试关闭input\output\socket
				try	{
					if (this.input != null) {
						this.input.close();
					}
					if (this.output != null) {
						this.output.close();
					}
					if (this.socket != null) {
						this.socket.close();
					}
				} catch (Exception ignored) {
				}
				Log.v("Socket", "开始连接socket服务器(" + host + ":" + port + ")...");
				// The 10-second timer only shows a dialog; new Socket itself blocks until
				// connected or failed.
				this.timeoutTimer = new Timer();
				timeoutTimer.schedule(new ConnectTimeoutTask(this), 10000L);//连接超时10秒
				this.socket = new Socket(host, port);
				Log.v("Socket", "TCP连接创建成功，获得socket对象" + this.socket);
				this.input = new DataInputStream(this.socket.getInputStream());
				this.output = new DataOutputStream(this.socket.getOutputStream());
				// The session id is the first data written, as a length-prefixed UTF string.
				this.output.writeUTF(sessionId);
				this.output.flush();

				// Clearing the old reader's flag makes it leave its loop once its current blocking
				// read returns.
				if (this.reader != null) {
					this.reader.running = false;
				}
				this.reader = new SocketReader(this);
				this.reader.start();

				Log.d("Socket", "连接socket服务器成功");
				this.connecting = false;
			} catch (Exception se) {
				// On failure notifyDisconnected runs first, calling the disconnect listener since
				// closedByUser was just cleared, then the connect listener gets result 1.
				Log.v("Socket", "连接socket服务器失败");
				Log.v("Socket", se.toString());
				se.printStackTrace();
				this.connecting = false;
				this.notifyDisconnected();
				if (this.connectListener != null) {
					this.connectListener.onText(0, 1, "TCP连接失败");
				}
			}
		}

	}

	/**
	 * 连接中
	 * @return 属性connecting
	 */
	public boolean isConnecting()
	{
		return this.connecting;
	}

	public void printListeners()
	{
		Log.v("Socket", "Socket监听列表");
		for (int i = 0; i < this.listeners.size(); i++) {
			Log.v("Socket", "添加socket监听" + this.listeners.get(i).getClass().getName());
		}

		Log.v("Socket", "---------------------");
	}

	/**
	 * 设置断开链接的监听器
	 */
	public void setDisconnectListener(TextDataListener l)
	{
		this.disconnectListener = l;
	}

	public void clearListeners()
	{
		Log.v("Socket", "清除全部socket监听对象");
		this.listeners.clear();
		this.pushReady = false;
	}

	/**
	 * 断开连接
	 */
	public void disconnect()
	{
		Log.v("Socket", "Socket主动断开");
		// closedByUser is set before closing so the reader's resulting notifyDisconnected stays
		// silent.
		this.closedByUser = true;
		closeSocket();
	}

	/**
	 * 关闭socket
	 */
	public void closeSocket() {
		// Closing the socket makes the reader's blocked read throw, ending that thread; nulling
		// fields and resetting the push sequence lets the next handshake adopt the server's value.
		// An exception stops the cleanup midway and is only logged.
		try{
			if (this.reader != null) {
				this.reader.running = false;
			}
			if (this.socket != null) {
				this.socket.close();
			}
			if (this.input != null) {
				this.input.close();
			}
			if (this.output != null) {
				this.output.close();
			}

			reader = null;
			socket = null;
			input = null;
			output = null;
			hasPushSeq = false;
			pushSeq = 0;
		} catch (Exception e) {
			Log.e("Socket", e.toString());
		}
	}
}
