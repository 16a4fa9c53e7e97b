/*
 * Callback passed with every heartbeat send; it only writes the act's command name, result code
 * and reply text to the verbose log.
 */
package com.eldato.XianMo_OL;

class HeartbeatListener implements TextDataListener
{
	//线程对象
	final HeartbeatTask heartbeat;

	HeartbeatListener(HeartbeatTask heart)
	{
		this.heartbeat = heart;
	}

	/**
	 * 请求心跳数据包回调
	 */
	@Override
	public void onText(int act, int result, String strData)
	{
		DebugLog.logVerbose("HTTP", "心跳监听act=" + (String)NetManager.cmdNames.get(act) + ",result=" + result + ",strData=" + strData);
	}
}
