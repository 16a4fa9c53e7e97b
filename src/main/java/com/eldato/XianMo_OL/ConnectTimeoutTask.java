/*
 * Timer task that connect schedules 10 seconds out and SocketReader cancels on the handshake; it
 * logs and, when GLGameView.mode is stateActive, shows a 3-second dialog.
 */
package com.eldato.XianMo_OL;

import android.util.Log;

import com.eldato.UI.DialogUtil;
import com.eldato.UI.GLGameView;

import java.util.TimerTask;

class ConnectTimeoutTask extends TimerTask
{
	final SocketConnection socket;

	ConnectTimeoutTask(SocketConnection socket)
	{
		this.socket = socket;
	}

	@Override
	public void run()
	{
		Log.v("Socket", "创建TCP连接10秒超时");
		if(GLGameView.mode == GLGameView.stateActive){
			DialogUtil.showTimed("提示", "创建TCP连接10秒超时", null, 0, 3000L, 0, 0);
		}
	}
}
