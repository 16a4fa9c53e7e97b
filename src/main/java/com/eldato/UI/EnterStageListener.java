/*
 * Handles a tap on a stage cell's enter button. It checks stamina, then bag space, and then sends
 * the enter request, asks for confirmation, or shows a stamina message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.GameData;

class EnterStageListener implements ClickListener{
    private final CopyMap stage;
    final StageCell cell;
    EnterStageListener(StageCell cell,CopyMap stage){
        this.cell=cell;
        this.stage=stage;
    }

    @Override
    public boolean handle(Widget sender) {
        //验证体力
        //验证背包空间
        if( GameData.getInstance().getEnergy()>= GameData.staminaPerWipe){
            // Three or fewer free slots, e.g. 3, goes through a confirm dialog; 4 or more enters
            // directly.
            if(GameData.getInstance().getBagFreeSlots()<=3) {
                DialogUtil.showConfirm("提示", "背包空间有限，请及时清理背包。|是否确定进入？", new EnterStageConfirmCallback(this, stage), null);
                return true;
            }
            cell.owner.entering=true;
            CityScene.getInstance().sendGoCopyMap(stage);
        }else{
            DialogUtil.showMessage("提示", "体力不足，每半小时会增加5点体力", null);
        }
        return true;
    }
}
