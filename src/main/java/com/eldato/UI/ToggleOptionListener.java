/*
 * Mirrors the wake checkbox in the inherit-awakening popup into reforging, which
 * ForgeWithGoldListener reads when the popup's forge button is pressed.
 */
package com.eldato.UI;

//重铸确定继承觉醒弹出框中选择继承觉醒按钮的点击监听器
class ToggleOptionListener implements ClickListener {
  final ForgeMenu panel;

  ToggleOptionListener(ForgeMenu panel) {
    this.panel = panel;
  }

  @Override
  public boolean handle(Widget v)
  {
    if (panel.wakeButton2.isChecked()) {
      panel.reforging = true;
    }
    else {
      panel.reforging = false;
    }
    return true;
  }
}
