/*
 * Handles a stage cell's sweep button. It refuses when sweeping is unavailable and asks for
 * confirmation when the bag is nearly full; otherwise it opens the sweep panel and hides the menu.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.GameData;

class SweepStageListener implements ClickListener{
    private final CopyMap stage;
    final StageCell cell;
    SweepStageListener(StageCell cell,CopyMap stage){
        this.cell=cell;
        this.stage=stage;
    }
    @Override
    public boolean handle(Widget sender) {
        //验证是否开启扫荡功能
        int[][]sweepInfo=FunctionMenu.getInstance().getFunctionSubIds(27);
        // Any non-null sub id table blocks sweeping. A first row {1, level} with at least two
        // entries shows that level as the requirement, and anything else shows a generic message.
        if(sweepInfo!=null){
            if(sweepInfo.length>0 && sweepInfo[0].length>=2 && sweepInfo[0][0] == 1){
                DialogUtil.showMessage("提示", "副本扫荡"+sweepInfo[0][1]+"级开启", null);
                return true;
            }else{
                DialogUtil.showMessage("提示", "副本扫荡暂未开启", null);
                return true;
            }
        }
        //验证背包空间
        if( GameData.getInstance().getBagFreeSlots()<=3) {
            DialogUtil.showConfirm("提示", "背包空间有限，请及时清理背包。|是否确定进入？", new SweepConfirmCallback(this, stage), null);
            return true;
        }
        int maxcount=0;
        if(cell.owner.selectedIndex==stage.getId()){
            maxcount= CityScene.getInstance().getWipeTimes(stage);
        }else{
            maxcount=0;
        }
        FunctionMenu.getInstance().openSelectPanel(new CopyMap[]{stage}, true, maxcount);
        StageSelectMenu.instance.setVisible(false);
        return true;
    }
}
