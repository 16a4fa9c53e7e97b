/*
 * Checks a pending inheritance in HeroMenu from currentRole to inheritCandidate and, if every
 * check passes, shows a confirm dialog whose callback sends the request. The checks run in order
 * and stop at the first failure: a candidate must be chosen, the giver must not have inherited,
 * the receiver must not have received, and inheritCost must be positive. inheritType 1 pays in
 * gold hammers, is checked here against inheritIngots and uses InheritConfirmCallback. Any other
 * type pays copper, which is checked only in CopperConfirmCallback.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class InheritClickHandler implements ClickListener {
    final HeroMenu owner;

    InheritClickHandler(HeroMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget w) {
        if (owner.inheritCandidate == null) {
            DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u9009\u62e9\u60a8\u8981\u4f20\u627f\u7684\u4f19\u4f34\uff01", null);
        } else if (owner.currentRole.inherited) {
            DialogUtil.showMessage("\u63d0\u793a", new StringBuilder().append(owner.currentRole.name).append("\u5df2\u4f20\u627f\uff0c\u65e0\u6cd5\u518d\u8fdb\u884c\u4f20\u627f\uff01").toString(), null);
        } else if (owner.inheritCandidate.receivedInherit) {
            DialogUtil.showMessage("\u63d0\u793a", new StringBuilder().append(owner.inheritCandidate.name).append("\u5df2\u63a5\u53d7\u4f20\u627f\uff0c\u65e0\u6cd5\u518d\u63a5\u53d7\u4f20\u627f\uff01").toString(), null);
        } else if (owner.inheritCost <= 0) {
            DialogUtil.showMessage("\u63d0\u793a", new StringBuilder().append(owner.currentRole.name).append("\u6ca1\u4e00\u9879\u80fd\u529b\u9ad8\u4e8e").append(owner.inheritCandidate.name).append("\uff0c\u65e0\u6cd5\u4f20\u627f!").toString(), null);
        } else if (owner.inheritType == 1) {
            // Because the hammer count is checked here, before the dialog, InheritConfirmCallback
            // sends without checking again.
            if (GameData.getInstance().getGoldHammer() < owner.inheritIngots) {
                DialogUtil.showMessage("\u63d0\u793a", "\u91d1\u952d\u4e0d\u8db3\uff01", null);
            } else {
                DialogUtil.showConfirm("\u91d1\u952d\u4f20\u627f", new StringBuilder().append("<0xffff0000>\u6ce8\uff1a</>\u540c\u4e00\u4f19\u4f34\u4f20\u627f\u4e0e\u88ab\u4f20\u5404\u53ea\u6709\u4e00\u6b21\u673a\u4f1a|\u73b0\u5728<0xffffff00>").append(owner.currentRole.name).append("</>\u5c06\u4f20\u627f\u7ed9<0xffff0000>").append(owner.inheritCandidate.name).append("</>|\u4f20\u627f\u6d88\u8017</><img>/ui/menu_icon_yb.png</><0xffffff00>").append(owner.inheritIngots).append("|\u662f\u5426\u786e\u5b9a\uff1f").toString(), new InheritConfirmCallback(this), null);
            }
        } else {
            DialogUtil.showConfirm("\u4f20\u627f", new StringBuilder().append("<0xffff0000>\u6ce8\uff1a</>\u540c\u4e00\u4f19\u4f34\u4f20\u627f\u4e0e\u88ab\u4f20\u5404\u53ea\u6709\u4e00\u6b21\u673a\u4f1a|\u73b0\u5728<0xffffff00>").append(owner.currentRole.name).append("</>\u5c06\u4f20\u627f\u7ed9<0xffff0000>").append(owner.inheritCandidate.name).append("</>|\u4f20\u627f\u6d88\u8017<img>/ui/menu_icon_yl.png</>").append(owner.inheritCost).append("|\u662f\u5426\u786e\u5b9a\uff1f").toString(), new CopperConfirmCallback(this), null);
        }
        return true;
    }
}
