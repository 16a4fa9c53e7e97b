/*
 * Confirmation callback for the equip convert dialog. Whatever id and param it receives, it sends
 * a convert request for the panel's selected source equip and its chosen target index.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

// 转换确认回调监听器
class ConvertConfirmListener implements ResultCallback {
	final EquipConvertPanel owner;
	ConvertConfirmListener(EquipConvertPanel owners){
		owner=owners;
	}
	@Override
	public void onResult(int id, String param) {
		int dstID=owner.selectedItem.dstItem.index;
		owner.sendConvert(owner.selectedItem.srcEquip.getId(),dstID);
	}
}
