/*
 * Click handler that passes a plot to the view's handlePlotClick only when the plot's state allows
 * it, and always consumes the click.
 */
package com.eldato.UI;

class PlotStateClickListener implements ClickListener {
   final FarmGardenView owner;
   private final int plotIndex;

   PlotStateClickListener(FarmGardenView owner, int plotIndex) {
      this.owner = owner;
      this.plotIndex = plotIndex;
   }

   @Override
   public boolean handle(Widget widget) {
      boolean operable = false;
      com.eldato.XianMo_OL.DebugLog.logVerbose("仙草园", "土地状态" + this.owner.farmInfo.plots[this.plotIndex].getState());
      if(this.owner.farmInfo.plots[this.plotIndex].getState() == 1) {
         operable = true;
      } else if(this.owner.farmInfo.plots[this.plotIndex].getState() == 2 && this.owner.farmInfo.plots[this.plotIndex].task != null && this.owner.farmInfo.plots[this.plotIndex].task.getHarvestState() == 0) {
         operable = true;
      } else if(this.owner.farmInfo.plots[this.plotIndex].getState() == 0) {
         operable = true;
      }

      com.eldato.XianMo_OL.DebugLog.logVerbose("仙草园", "isOperate = " + operable);
      if(operable) {
         this.owner.handlePlotClick(this.owner.isOwnFarm, this.plotIndex);
      }

      return true;
   }
}
