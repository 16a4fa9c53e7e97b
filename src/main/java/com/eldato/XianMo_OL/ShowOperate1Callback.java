/*
 * When the first operation prompt reports a result, tells CityScene's script runner its step is
 * done so the script continues.
 */
package com.eldato.XianMo_OL;

class ShowOperate1Callback implements ResultCallback{
	final ScriptRunner owner;
	
	ShowOperate1Callback(ScriptRunner owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResult(int position, String result) {
		DebugLog.logCall(ScriptRunner.logTag, "doCommonEvent", "提示信息showOperate1后继续执行脚本");
		CityScene.getInstance().scriptRunner.onStepDone(0, 22);
	}
}
