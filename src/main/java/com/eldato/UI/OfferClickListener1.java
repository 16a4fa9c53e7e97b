/*
 * Click handler for offer 1: it shows a confirm dialog with offer 1's cost and name, and
 * confirming runs OfferConfirmCallback1.
 */
package com.eldato.UI;

class OfferClickListener1
  implements ClickListener
{
  final IncenseOfferingPanel panel;
  
  OfferClickListener1(IncenseOfferingPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public boolean handle(Widget widget)
  {
    DialogUtil.showConfirm("上香", "使用" + this.panel.getAttrs(1)[1] + "铜钱上" + this.panel.getName(1) + "|是否确定？", new OfferConfirmCallback1(this), null);
    
    return true;
  }
}
