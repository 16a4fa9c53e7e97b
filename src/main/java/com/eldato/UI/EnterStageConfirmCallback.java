/*
 * Runs the enter-stage request after the player confirms the low bag space warning raised by
 * EnterStageListener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.ResultCallback;

class EnterStageConfirmCallback implements ResultCallback{
    final EnterStageListener parent;
    private final CopyMap stage;
    EnterStageConfirmCallback(EnterStageListener parent,CopyMap stage){
        this.parent=parent;
        this.stage=stage;
    }
    @Override
    public void onResult(int result, String msg) {
        // Set before sending so the menu ignores further touches while the stage loads.
        parent.cell.owner.entering=true;
        CityScene.getInstance().sendGoCopyMap(stage);
    }
}
