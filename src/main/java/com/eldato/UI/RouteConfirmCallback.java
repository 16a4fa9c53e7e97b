/*
 * Handles the confirm result for a material route. It paths to the material when its copy map
 * unlocks and no boss wait is active; otherwise it shows a message naming the condition that
 * blocked it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.ResultCallback;

class RouteConfirmCallback implements ResultCallback {
	private final CopyMap copymap;
	private final int index;
	final MaterialRoutePanel owner;

	RouteConfirmCallback(final MaterialRoutePanel mrp, CopyMap copyMap, int itemIndex) {
		owner = mrp;
		copymap = copyMap;
		index = itemIndex;
	}

	/**
	 * The code and message arguments are not read.
	 */
	@Override
	public void onResult(int code, String message) {
		if (copymap.tryUnlock()
				&& CityScene.getInstance().bossWaiting == false) {
			CityScene.getInstance().findPathByItem(
					owner.needViews[index].item);
		} else if (copymap.tryUnlock() == false) {
			DialogUtil.showMessage("提示", "获取" + owner.needItems[index].getName() + "的副本未开启",
					null);
		}else{
			if(CityScene.getInstance().bossWaiting){
				DialogUtil.showMessage("提示", "正在副本中，不能寻路", null);
			}
		}
	}
}
