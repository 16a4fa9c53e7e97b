package com.eldato.XianMo_OL;

class ConnectionCheckListener implements TextDataListener
{
	final App app;
	
	ConnectionCheckListener(App app)
	{
		this.app = app;
	}
	
	/**
	 * Does nothing while a connection attempt is in progress; otherwise reconnects after a 10000 ms
	 * delay.
	 */
	@Override
	public void onText(int act, int status, String data)
	{
		if(!SocketConnection.getInstance().isConnecting())
		{
			SocketConnection.getInstance().setDelay(10000);
			SocketConnection.getInstance().connect(GameData.sessionKey);
		}
	}
}
