/*
 * Decides what the main forge button does. It first asks canForge whether the source and target
 * equipment may be forged, then branches on awakening mode, on whether the source is already
 * awakened, on materialShort and on the gold shortfall. Each branch shows a message, sends the
 * request directly, opens the awakening popup, or opens a gold-confirm dialog. Each dialog's
 * callback later sets pendingIndex and reforging and sends the request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

//锻造/铸造按钮的点击监听器
class ForgeClickListener implements ClickListener {
  final ForgeMenu panel;

  ForgeClickListener(ForgeMenu panel) {
    this.panel = panel;
  }

  @Override
  public boolean handle(Widget v) {
    panel.pendingIndex = 0;
    // The source equipment's getPosition() value is passed as the first argument of every forge
    // request this handler or its callbacks send.
    int quality = panel.sourceEquip.getPosition();//原始装备的位置
    //查验能否锻造
    if (!panel.canForge(panel.sourceEquip, panel.newEquip, panel.role, panel.pendingIndex)) {
      // The rejection text is read from the static ForgeMenu.errorMessage.
      DialogUtil.showMessage("提示", ForgeMenu.errorMessage, null);
    }
    else {
      if (panel.remainMode)//选择觉醒模式，钟灵分支
      {
        //未觉醒
        if (!panel.sourceEquip.isTrue()) {
          if (!panel.materialShort) {//材料足够
            // Materials suffice and the source isn't awakened, so the request is sent at once with
            // pendingIndex 0 and no inheritance, without any dialog.
            panel.pendingIndex = 0;
            panel.sendForgeRequest(quality, panel.pendingIndex, panel.role, 0);
          } else if ((panel.goldShortfall != 0) && (GameData.getInstance().getGoldHammer() < panel.goldShortfall)) {
            // The gold check applies only when goldShortfall is non-zero. For example, a shortfall
            // of 50 with 30 gold hammers blocks here, while a shortfall of 0 never blocks.
            DialogUtil.showMessage("提示", "金锭不足，无法铸造", null);
          } else {
            // The confirm callback sends with pendingIndex 3, the value used whenever gold stands
            // in for materials.
            DialogUtil.showConfirm(
              "金锭铸造",
              "使用" + panel.goldShortfall + "<img>/ui/menu_icon_yb.png</>"
              + "替代不足材料|是否铸造？", new ForgeSubstituteConfirm(this, quality), null);
          }

        }
        //已觉醒
        else {
          if (panel.remainMode) {
            if ((panel.goldShortfall != 0) && (GameData.getInstance().getGoldHammer() < panel.goldShortfall)) {
              DialogUtil.showMessage("提示", "金锭不足，无法铸造", null);
            }
            else {
              // The forge goes through the popup that showWakeConfirm shows. ForgeWithGoldListener
              // and CancelForgeListener clear the flag again.
              panel.showWakeConfirm = true;
              panel.menuBackground = null;
            }
          } else if (panel.materialShort) {
            // Here the required gold is the shortfall plus the inherit cost.
            if ((panel.goldShortfall != 0) &&
              (GameData.getInstance().getGoldHammer() < panel.goldShortfall + panel.item.getInheritCost())) {
              DialogUtil.showMessage("提示", "金锭不足，无法铸造", null);
            }
            else {
              DialogUtil.showConfirm(
                "金锭铸造",
                "使用" + (panel.goldShortfall + panel.item.getInheritCost()) + "<img>/ui/menu_icon_yb.png</>替代不足材料|并继承觉醒,|是否铸造？",
                new ForgeInheritConfirm(this, quality), null);
            }
          } else if ((panel.goldShortfall != 0) && (GameData.getInstance().getGoldHammer() < panel.item.getInheritCost())) {
            DialogUtil.showMessage("提示", "金锭不足，无法铸造", null);
          }
          else {
            DialogUtil.showConfirm("金锭铸造", "使用" + panel.item.getInheritCost() + "<img>/ui/menu_icon_yb.png</>" + "继承觉醒|是否铸造？",
              new ForgeAwakenConfirm(this, quality), null);
          }
        }
      }
      else if ((panel.goldShortfall != 0) && (GameData.getInstance().getGoldHammer() < panel.goldShortfall)) {
        // Outside awakening mode, the same shortfall check applies before either confirm dialog is
        // offered.
        DialogUtil.showMessage("提示", "金锭不足，无法铸造", null);
      }
      else if (panel.materialShort) {
        DialogUtil.showConfirm("金锭铸造", "使用" + panel.goldShortfall + "<img>/ui/menu_icon_yb.png</>" + "替代不足材料|是否铸造？",
          new ForgeSubstituteDecline(this, quality), null);
      }
      else {
        // Even with enough materials, a confirm is required. ForgeMaterialConfirm then sends with
        // pendingIndex 0.
        DialogUtil.showConfirm("金锭铸造", "使用材料铸造|将不消耗金锭|是否铸造？", new ForgeMaterialConfirm(this, quality), null);
      }
    }

    // The click is reported as handled on every path, including rejections.
    return true;
  }
}
