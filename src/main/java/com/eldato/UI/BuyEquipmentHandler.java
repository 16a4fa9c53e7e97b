/*
 * Buys and equips HeroMenu's placeholderEquip for the role being viewed. It first checks the lock
 * on function 10, then that the price fits the player's money, then that the current city's shop
 * lists the equipment. Each failed check shows a message dialog instead.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Shop;

class BuyEquipmentHandler implements ClickListener {
    final HeroMenu owner;

    BuyEquipmentHandler(HeroMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget w) {
        int[][] lock = FunctionMenu.getInstance().getFunctionSubIds(10);
        // A null result means function 10 is open; any non-null result is handled as a lock below.
        if (lock == null) {
            if (owner.placeholderEquip.getPrice() > GameData.getInstance().getMoney()) {
                DialogUtil.showMessage("\u63d0\u793a", "\u94dc\u94b1\u4e0d\u8db3\uff01", null);
            } else {
                int index = Shop.findEquipIndex(CityScene.getInstance().cityInfo.getId(), owner.placeholderEquip.getNum());
                if (index < 0) {
                    DialogUtil.showMessage("\u63d0\u793a", "\u5546\u5e97\u4e2d\u65e0\u6b64\u88c5\u5907\u8d2d\u4e70\uff01", null);
                } else {
                    int selfId = owner.currentRole.getRoleId();
                    // The main role (roles[roleIndex]) is sent as id 0; any other role is sent by
                    // its own id.
                    if (selfId == GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
                        selfId = 0;
                    }
                    owner.sendBuyAndEquip(index, selfId);
                }
            }
        } else if (lock.length > 0 && lock[0].length >= 2 && lock[0][0] == 1) {
            DialogUtil.showMessage("\u63d0\u793a", new StringBuilder().append(lock[0][1]).append("\u7ea7\u5f00\u542f").toString(), null);
        } else {
            DialogUtil.showMessage("\u63d0\u793a", "\u6682\u672a\u5f00\u542f", null);
        }
        return true;
    }
}
