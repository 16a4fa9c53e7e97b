/*
 * Mirrors the wake checkbox on the forge menu into reforging, which decides whether later forge
 * requests ask for awakening inheritance.
 */
package com.eldato.UI;

//重铸选择继承觉醒按钮的点击监听器
class ToggleEnabledListener implements ClickListener {
  final ForgeMenu panel;

  ToggleEnabledListener(ForgeMenu panel) {
    this.panel = panel;
  }

  @Override
  public boolean handle(Widget v)
  {
    if (panel.wakeButton.isChecked())
    {
      panel.reforging = true;
    }
    else {
      panel.reforging = false;
    }
    return true;
  }
}
