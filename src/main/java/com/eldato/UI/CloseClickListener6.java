/*
 * Closes the forge menu when its close button is clicked, and reports the click as handled.
 */
package com.eldato.UI;

//锻造界面关闭按钮的点击监听器
class CloseClickListener6 implements ClickListener {
  final ForgeMenu panel;

  CloseClickListener6(ForgeMenu panel) {
    this.panel = panel;
  }

  @Override
  public boolean handle(Widget v) {
    panel.close();
    return true;
  }
}
