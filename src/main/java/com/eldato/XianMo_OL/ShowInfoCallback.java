/*
 * When the info prompt reports a result, tells CityScene's script runner its step is done so the
 * script continues.
 */
package com.eldato.XianMo_OL;

class ShowInfoCallback implements ResultCallback{
	final ScriptRunner owner;
	
	ShowInfoCallback(ScriptRunner owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResult(int position, String result) {
		DebugLog.logCall(ScriptRunner.logTag, "doCommonEvent", "提示信息showInfo后继续执行脚本");
		CityScene.getInstance().scriptRunner.onStepDone(0, 22);
	}
}
