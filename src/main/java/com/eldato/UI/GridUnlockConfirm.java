/*
 * Confirmation callback for unlocking bag cells. If the ingot balance covers the price in
 * pageIndex, it sends the unlock request with selIndex+1; otherwise it shows an
 * insufficient-ingots message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

	class GridUnlockConfirm implements ResultCallback{
	final BagGridView grid;
	GridUnlockConfirm(BagGridView bgv){
		this.grid=bgv;
	}
	@Override
	public void onResult(int c, String msg) {
		if(GameData.getInstance().getGoldHammer()>=grid.bagUi.pageIndex){
			grid.bagUi.sendUnlockGrid(0, grid.bagUi.selIndex+1);
		}else{
			DialogUtil.showMessage("提示", "金锭不足，无法开启格子！", null);
		}	
	}
	
}
