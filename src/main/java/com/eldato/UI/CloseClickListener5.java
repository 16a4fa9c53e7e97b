package com.eldato.UI;

/**
 * Back button handler; closes the incense panel and consumes the click.
 */
class CloseClickListener5
  implements ClickListener
{
  final IncenseOfferingPanel panel;
  
  CloseClickListener5(IncenseOfferingPanel paramIncenseOfferingPanel)
  {
    this.panel = paramIncenseOfferingPanel;
  }
  
  @Override
  public boolean handle(Widget paramGLView)
  {
    this.panel.close();
    return true;
  }
}
