/*
 * Handles the cancel button of the inherit-awakening popup: it hides the popup and clears
 * reforging, so no inherit request stays pending.
 */
package com.eldato.UI;

//重铸确定继承觉醒弹出框中取消按钮的点击监听器
class CancelForgeListener implements ClickListener {
  final ForgeMenu panel;

  CancelForgeListener(ForgeMenu panel) {
    this.panel = panel;
  }

  @Override
  public boolean handle(Widget v)
  {
    panel.showWakeConfirm = false;
    panel.reforging = false;
    return true;
  }
}
