/*
 * Checks a reset request for the panel's city. If nothing is completed, or copyCost is above the
 * gold hammer balance, a message is shown. Otherwise a confirmation lists the completed count, the
 * cost and dailyLeft, and confirming calls requestReset for the panel's cityId.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class ResetCopyMapListener implements ClickListener {
    final EliteCopyPanel parent;

    ResetCopyMapListener(EliteCopyPanel eliteCopyPanel) {
        this.parent = eliteCopyPanel;
    }

    public boolean handle(Widget view) {
        if (EliteCopyPanel.countCompleted( parent.copyMaps) <= 0) {
            DialogUtil.showMessage("\u63d0\u793a", "\u6b64\u57ce\u6ca1\u6709\u53ef\u91cd\u7f6e\u7684\u7cbe\u82f1\u526f\u672c\uff01", null);
        } else if ( parent.copyCost > GameData.getInstance().getGoldHammer()) {
            DialogUtil.showMessage("\u63d0\u793a", "\u91d1\u952d\u4e0d\u8db3\uff0c\u65e0\u6cd5\u91cd\u7f6e\uff01", null);
        } else {
            DialogUtil.showConfirm("\u91cd\u7f6e", "\u91cd\u7f6e" + EliteCopyPanel.countCompleted( parent.copyMaps) +
                    "\u4e2a\u7cbe\u82f1\u526f\u672c\u9700\u8981<img>/ui/menu_icon_yb.png</><0xffffff00>" +  parent.copyCost +
                    "</>\u91d1\u952d|\u5f53\u524d\u57ce\u5e02\u4eca\u65e5\u8fd8\u53ef\u91cd\u7f6e" +  parent.dailyLeft + "\u6b21|\u662f\u5426\u786e\u5b9a\uff1f", new ResetConfirmCallback(this), null);
        }
        return true;
    }
}
