package com.eldato.XianMo_OL;

/**
 * Registers the optional listeners on the shared SocketConnection and connects it, from its own
 * thread.
 */
class AppStartThread extends Thread
{
	final App app;
	private TextDataListener firstListener;
	private TextDataListener secondListener;
	
	AppStartThread(App app)
	{
		this.app = app;
	}
	
	public void setFirstListener(TextDataListener listener)
	{
		firstListener = listener;
	}
	
	public void setSecondListener(TextDataListener listener)
	{
		secondListener = listener;
	}
	
	@Override
	public void run()
	{
		if(firstListener != null)
		{
			SocketConnection.getInstance().setConnectListener(firstListener);
		}
		if(secondListener != null)
		{
			SocketConnection.getInstance().setDisconnectListener(secondListener);
		}
		// connect blocks until the TCP connection is made, which is why this runs on its own thread.
		SocketConnection.getInstance().connect(GameData.sessionKey);
	}
}
