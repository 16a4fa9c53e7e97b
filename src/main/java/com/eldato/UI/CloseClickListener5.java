/*
 * Back-button handler for the incense offering panel: it closes the panel and reports the click as
 * handled.
 */
package com.eldato.UI;

class CloseClickListener5
  implements ClickListener
{
  final IncenseOfferingPanel panel;
  
  CloseClickListener5(IncenseOfferingPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public boolean handle(Widget widget)
  {
    this.panel.close();
    return true;
  }
}
