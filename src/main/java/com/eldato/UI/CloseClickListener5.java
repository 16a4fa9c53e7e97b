package com.eldato.UI;

/**
 * Back button handler; closes the incense panel and consumes the click.
 */
class CloseClickListener5
  implements ActionListener
{
  final IncenseOfferingPanel panel;
  
  CloseClickListener5(IncenseOfferingPanel paramIncenseOfferingPanel)
  {
    this.panel = paramIncenseOfferingPanel;
  }
  
  @Override
  public boolean handle(GLView paramGLView)
  {
    this.panel.close();
    return true;
  }
}
