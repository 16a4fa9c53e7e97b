/*
 * Click handler for the paid refresh that shows a 50-ingot confirm dialog only while refreshCount
 * is below VIP privilege 6 and getGoldHammer is at least 50.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class RefreshClickListener implements ClickListener {
    final SecretShop owner;

    RefreshClickListener(SecretShop owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(final Widget sender) {
        // ShopResponseHandler increments refreshCount after each paid refresh, so this cap blocks
        // further refreshes once it is reached.
        if (GameData.getInstance().refreshCount < VipPayView.getVipPrivilege(6)) {
            if (GameData.getInstance().getGoldHammer() >= 50) {
                DialogUtil.showConfirm(
                        "提示",
                        "使用50金锭进行刷新|是否确定？",
                        new RefreshConfirmCallback(this), null);
            } else {
                DialogUtil.showMessage("提示", "金锭不足，无法刷新！", null);
            }
        } else {
            DialogUtil.showMessage("提示", "金锭刷新次数已用完！", null);
        }
        return true;
    }
}
