/*
 * Runnable that, until stopped, sends act 353 through NetManager every 30 seconds, carrying the
 * session key and the last push sequence delivered.
 */
package com.eldato.XianMo_OL;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class HeartbeatTask implements Runnable
{
	/**
	 * 线程是否继续运行
	 */
	private volatile boolean running;
	final SocketConnection socket;

	HeartbeatTask(SocketConnection connection)
	{
		this.socket = connection;
		this.running = true;
	}

	/**
	 * 停止心跳数据包发送
	 */
	public void stop()
	{
		this.running = false;
	}

	/**
	 * 发送心跳数据包
	 */
	@Override
	public void run()
	{
		DebugLog.logVerbose("HTTP", "线程对象" + this + "的心跳启动");

		while ( this.running )
		{
			//间隔30秒
			try	{
				// The sleep comes before the send, so the first packet goes out 30 seconds after
				// start and a stop during the wait still lets one more packet out; an interrupt
				// skips straight to sending.
				Thread.sleep(30000L);
			} catch(InterruptedException e){
				e.printStackTrace();
			}

			try	{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(out);

				//发送心跳数据包
				dout.writeShort(353);
				dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
				// pushSeq holds the next number expected, so minus one is the last push delivered;
				// a null session key is sent as an empty string.
				dout.writeByte(this.socket.pushSeq - 1);

				NetManager.send(353, out.toByteArray(), new HeartbeatListener(this));
			} catch (IOException e) {
				e.printStackTrace();
			}
			DebugLog.logVerbose("HTTP", "线程对象" + this + "发送心跳包");
		}
		DebugLog.logVerbose("HTTP", "线程对象" + this + "的心跳停止");
	}
}
