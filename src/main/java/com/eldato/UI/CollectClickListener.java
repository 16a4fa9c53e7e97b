/*
 * Decides how a collect click on the equip soul panel proceeds. The checked state of closeButton
 * picks quick collect over normal collect, the gold hammer balance is compared with soulCount, and
 * a confirmation dialog appears only while the matching noRemind flag is true. Confirmed dialogs
 * route back through the callbacks to the panel's send methods.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class CollectClickListener implements ClickListener {
    final EquipSoulPanel parent;

    CollectClickListener(EquipSoulPanel equipSoulPanel) {
        this.parent = equipSoulPanel;
    }

    public boolean handle(Widget view) {
        // A balance equal to soulCount is enough: 10 hammers with a soulCount of 10 passes, while
        // 9 shows the shortage message.
        if ( parent.closeButton.isChecked()) {
            if (GameData.getInstance().getGoldHammer() >=  parent.soulCount) {
                // A true noRemindQuick means ask first; the options callback can turn it false so
                // later clicks send directly.
                if (EquipSoulPanel.noRemindQuick) {
                    DialogUtil.showOptions("\u91c7\u96c6", "\u82b1\u8d39<img>/ui/menu_icon_yb.png</>" +  parent.soulCount +
                            "\u8fdb\u884c10\u6b21\u91c7\u96c6|\u662f\u5426\u786e\u5b9a\uff1f", "\u4e0d\u518d\u8be2\u95ee", new CollectConfirmCallback(this), null, new CollectNoRemindCallback(this), 0, 0);
                    return true;
                }
                parent.sendQuickCollectSoulStone();
                return true;
            }
            DialogUtil.showMessage("\u63d0\u793a", "\u91d1\u952d\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5feb\u901f\u91c7\u96c6\uff01", null);
            return true;
        } else if ( parent.soulCount > 0) {
            if (GameData.getInstance().getGoldHammer() >=  parent.soulCount) {
                if (EquipSoulPanel.noRemindNormal) {
                    DialogUtil.showOptions("\u91c7\u96c6", "\u82b1\u8d39<img>/ui/menu_icon_yb.png</>" +  parent.soulCount +
                            "\u8fdb\u884c\u91c7\u96c6|\u662f\u5426\u786e\u5b9a\uff1f", "\u4e0d\u518d\u8be2\u95ee", new CollectAdvanceCallback(this), null, new CollectAdvanceNoRemindCallback(this), 0, 0);
                    return true;
                }
                parent.sendCollectSoulStone();
                return true;
            }
            DialogUtil.showMessage("\u63d0\u793a", "\u91d1\u952d\u4e0d\u8db3\uff0c\u65e0\u6cd5\u91c7\u96c6\uff01", null);
            return true;
        } else {
            parent.sendCollectSoulStone();
            return true;
        }
    }
}
