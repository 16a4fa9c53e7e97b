/*
 * Handles touches on the rob button. The button shows pressed during down and move. On release,
 * checks run in order: daily rob limit, the escort's awarded flag, the escort being the one the
 * player helps, no selection, the escort's robbed limit, and already-robbed ids. Each failed check
 * shows a message and stops.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.Escort;
import com.eldato.XianMo_OL.GameData;

class RobTouchListener implements TouchListener{

	final GuardFlowerView owner;
	
	RobTouchListener( final GuardFlowerView owner){
		this.owner=owner;
	}
	@Override
	public boolean onTouch(Widget control, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			owner.nameChangeButton.setPressed(true);
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			owner.nameChangeButton.setPressed(false);
			if(GameData.getInstance().flRob >= owner.dailyRobLimit) {
				DialogUtil.showMessage("提示", "今日劫花次数已满！", null);
			} else if(owner.selectedEscort != null && !owner.selectedEscort.awarded) {
				DialogUtil.showMessage("提示", "该玩家已护送成功！", null);
			} else if(GameData.getInstance().helpEscort != null 
					&& owner.selectedEscort != null
					&& GameData.getInstance().helpEscort.getPlayerId() == owner.selectedEscort.getPlayerId()) {
				DialogUtil.showMessage("提示", "不能抢劫自己协助护送玩家！", null);
 			} else if(owner.selectedEscort == null) {
 				return true;
 			} else if(owner.selectedEscort.beropCount  >= owner.robbedLimit) {
 				DialogUtil.showMessage("提示", "该玩家被劫次数已满！", null);
 			} else { 
 				if(Escort.escortReceiveIds != null) {
 					for(int i = 0; i < Escort.escortReceiveIds.length; i++)
 						if(Escort.escortReceiveIds[i] == owner.selectedEscort.getPlayerId()) {
 							DialogUtil.showMessage("提示", "已劫过该玩家，无法再次劫花！", null);
 							return true;
 						}
 				}
 				
 				// A level gap of at least minLevelDiff asks for confirmation first. For example,
 				// level 60 against getQuality() 40 with minLevelDiff 20 gives a gap of 20, so the
 				// dialog is shown.
 				if((GameData.getInstance().roles[GameData.roleIndex].getLevel() - owner.selectedEscort.getQuality()) >= owner.minLevelDiff) {
 					DialogUtil.showConfirm("抢劫", "您比" + owner.selectedEscort.roleName + "等级高出太多，抢劫将无法获得奖励是否确定？", new RobConfirmCallback(this), null);
 				} else
 					owner.requestRob(owner.selectedEscort.getPlayerId());

  				
 			}
		}
		return true;
	}
}
