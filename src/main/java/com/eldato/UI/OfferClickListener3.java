/*
 * Click handler for offer 3: only when VIP privilege 1 is nonzero does it show a confirm with
 * offer 3's cost and name, leading to OfferConfirmCallback3; otherwise it shows a
 * VIP-level-too-low message.
 */
package com.eldato.UI;

class OfferClickListener3
  implements ClickListener
{
  final IncenseOfferingPanel panel;
  
  OfferClickListener3(IncenseOfferingPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public boolean handle(Widget widget)
  {
    if (VipPayView.getVipPrivilege(1) != 0) {
      DialogUtil.showConfirm("上香", "使用" + this.panel.getAttrs(3)[1] + "金锭上" + this.panel.getName(3) + "|是否确定？", new OfferConfirmCallback3(this), null);
    } else {
      DialogUtil.showMessage("提示", "VIP等级不足", null);
    }
    return true;
  }
}
