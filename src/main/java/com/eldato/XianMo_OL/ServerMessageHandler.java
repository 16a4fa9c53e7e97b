/*
 * Reacts to two server status codes and ignores all others. Both cancel network tasks first; then
 * 102 passes the message to disconnectAndPrompt and 103 passes it to quitGame.
 */
package com.eldato.XianMo_OL;

class ServerMessageHandler implements PulseListener
{
	final App app;
	
	ServerMessageHandler(App app)
	{
		this.app = app;
	}
	
	@Override
	public void onEvent(int status, String message, boolean fromSocket, long time)
	{
		if(status == 102)
		{
			App.getInstance().cancelNetworkTasks();
			app.disconnectAndPrompt(message);
		}
		else if(status == 103)
		{
			App.getInstance().cancelNetworkTasks();
			app.quitGame(message);
		}
	}
}
