/*
 * Click handler for offer 2: only when VIP privilege 0 is nonzero does it show a confirm with
 * offer 2's cost and name, leading to OfferConfirmCallback2; otherwise it shows a
 * VIP-level-too-low message.
 */
package com.eldato.UI;

class OfferClickListener2
  implements ClickListener
{
  final IncenseOfferingPanel panel;
  
  OfferClickListener2(IncenseOfferingPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public boolean handle(Widget widget)
  {
    if (VipPayView.getVipPrivilege(0) != 0) {
      DialogUtil.showConfirm("上香", "使用" + this.panel.getAttrs(2)[1] + "金锭上" + this.panel.getName(2) + "|是否确定？", new OfferConfirmCallback2(this), null);
    } else {
      DialogUtil.showMessage("提示", "VIP等级不足", null);
    }
    return true;
  }
}
