/*
 * Dismisses the foundry confirm and turns off inherit-awakening, so a later forge from
 * ForgeStartClickListener sends without inheritance.
 */
package com.eldato.UI;

//关闭铸造确认框并取消继承觉醒的点击监听器
class ResetFlagsClickListener implements ClickListener {
  final ForgeMenu panel;

  ResetFlagsClickListener(ForgeMenu panel) {
    this.panel = panel;
  }

  @Override
  public boolean handle(Widget v)
  {
    panel.showFoundryConfirm = false;
    panel.reforging = false;
    return true;
  }
}
