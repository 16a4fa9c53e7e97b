/*
 * Reader thread for SocketConnection: it loops reading a short act code from the shared input and
 * dispatches on its sign. 0 is the handshake reply, which cancels the connect timeout, stores the
 * push sequence, tells the connect listener and restarts the heartbeat; positive codes are pushes
 * checked against pushSeq and sent to listeners; negative codes answer the oldest queued request.
 * Any exception closes the connection through notifyDisconnected.
 */
package com.eldato.XianMo_OL;

import android.util.Log;

import java.net.SocketException;

import org.json.JSONArray;

class SocketReader extends Thread
{
	volatile boolean running;

	final SocketConnection socket;

	SocketReader(SocketConnection connection)
	{
		this.socket = connection;
		this.running = true;
	}

	@Override
	public void run()
	{
		try
		{
			while ((this.running) && (this.socket.input != null))
			{
				short act = this.socket.input.readShort();//读出action消息码
				Log.v("Socket", "Socket回调act=" + act);
				if (act == 0)
				{
					if (this.socket.timeoutTimer != null)
					{
						this.socket.timeoutTimer.cancel();
					}

					byte state = this.socket.input.readByte();
					String strData = this.socket.input.readUTF();
					// State 0 carries a JSON array whose first element is the server's push
					// sequence; it is adopted only on the first handshake after closeSocket, later
					// ones just log a mismatch.
					if (state == 0)
					{
						JSONArray data = new JSONArray(strData);
						byte pushSeq = Byte.parseByte(data.getString(0));//推送标记
						Log.d("Socket", "连接服务器成功|从服务器获取的推送标记：" + pushSeq);
						if (!this.socket.hasPushSeq)
						{
							this.socket.pushSeq = pushSeq;
							this.socket.hasPushSeq = true;
						}
						if (this.socket.pushSeq != pushSeq) {
							Log.e("Socket", "有丢失的推送消息：总/接收=" + pushSeq + "/" + this.socket.pushSeq);
						}
					}
					if (this.socket.connectListener != null) {
						this.socket.connectListener.onText(0, state, strData);
					}
					if (this.socket.heartbeat != null) {
						this.socket.heartbeat.stop();
					}
					// The old heartbeat is stopped before a new one starts, so each handshake
					// replaces it.
					this.socket.heartbeat = new HeartbeatTask(this.socket);
					new Thread(this.socket.heartbeat).start();//开始启动心跳数据包
				}
				else if (act > 0) {

					//推送消息
					while (!this.socket.pushReady) {
						Thread.sleep(500L);
					}
					byte pushSeq = this.socket.input.readByte();
					int length = this.socket.input.readInt();
					byte[] bytes = this.socket.readBytes(this.socket.input, length);
					String strData = new String(bytes, "UTF-8");
					Log.d("Socket", "Socket -- 收到推送消息：" + act + " , " + pushSeq + " , " + strData + " | " + this.socket.listeners.size());
					// Only the expected number is delivered, then incremented with byte wrap, e.g.
					// 127 becomes -128; any other number is dropped as a repeat.
					if (this.socket.pushSeq == pushSeq) {
						this.socket.pushSeq = (byte)(this.socket.pushSeq + 1);
						for (int i = 0; i < this.socket.listeners.size(); i++) {
							((PulseListener)this.socket.listeners.get(i)).onEvent(act, strData, true, GameData.getServerTime());
						}
					}
					else {
						Log.e("Socket", "忽略重复的推送消息：" + pushSeq);
					}
				}
				else {
					//普通反馈消息都是有回调的
					PendingRequest request = this.socket.requestQueue.peekRequest();
					byte state = this.socket.input.readByte();
					String strData = this.socket.input.readUTF();
					Log.d("Socket", "Socket -- 收到回馈消息：" + act + "," + state + "," + strData);
					//回调
					if (request.callback != null) {
						request.callback.onText(act, state, strData);
					}
					this.socket.requestQueue.pollRequest();
				}
			}
		} catch (SocketException e) {
			Log.d("Socket", "断开连接");
			Log.e("Socket", e.toString());
			this.socket.notifyDisconnected();
		} catch (Exception e) {
			Log.e("Socket", e.toString());
			e.printStackTrace();
			this.socket.notifyDisconnected();
		} finally {
			Log.v("Socket", "SocketReader线程停止并退出");
			this.running = false;
		}
	}
}
