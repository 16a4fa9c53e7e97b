/*
 * When the second operation prompt reports a result, tells CityScene's script runner its step is
 * done so the script continues.
 */
package com.eldato.XianMo_OL;

class ShowOperate2Callback implements ResultCallback{
	final ScriptRunner owner;
	
	ShowOperate2Callback(ScriptRunner owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResult(int position, String result) {
		DebugLog.logCall(ScriptRunner.logTag, "doCommonEvent", "提示信息showOperate2后继续执行脚本");
		CityScene.getInstance().scriptRunner.onStepDone(0, 22);
	}
}
