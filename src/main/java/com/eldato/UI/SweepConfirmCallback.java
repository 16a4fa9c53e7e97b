/*
 * Opens the sweep panel for a stage after the player confirms the low bag space warning from
 * SweepStageListener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.ResultCallback;

class SweepConfirmCallback implements ResultCallback{
    final SweepStageListener owner;
    private final CopyMap stage;
    SweepConfirmCallback(SweepStageListener owner,CopyMap stage){
        this.owner=owner;
        this.stage=stage;
    }
    @Override
    public void onResult(int result, String msg) {
        int maxcount=0;
        // Only the selected stage gets its wipe count from the scene; any other stage passes 0.
        if(owner.cell.owner.selectedIndex==stage.getId()){
            maxcount= CityScene.getInstance().getWipeTimes(stage);
        }else{
            maxcount=0;
        }
        FunctionMenu.getInstance().openSelectPanel(new CopyMap[]{stage}, true, maxcount);
        // Hides the menu without closing it.
        StageSelectMenu.instance.setVisible(false);
    }
}
