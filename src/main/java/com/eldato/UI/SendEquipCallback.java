/*
 * When awakening is confirmed, logs the equip and role, then asks the row's panel to send the
 * awaken request with the row, role id and equip position.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;

class SendEquipCallback implements ResultCallback {

	final EquipSlotView owner;
	
	SendEquipCallback( final EquipSlotView owner){
		this.owner=owner;
	}
	@Override
	public void onResult(int nStatus, String result) {
		DebugLog.logVerbose(EquipAwakenPanel.logTag, "物品发送的时候这件装备的编号："+owner.equip.getEquipId()+"装备的名字："+owner.equip.getName()+"角色的名字："+owner.role.name);
		owner.parent.sendAwakenRequest(owner.self,owner.role.getRoleId(),owner.equip.getPosition());
	}
}
