/*
 * Touch handler for the boss battle page's box: highlights it while touched, and on release offers
 * a paid revive if the gold hammer count covers the cost.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;

class AutoFightBoxHandler implements TouchListener {
    final BossBattlePage owner;

    AutoFightBoxHandler(BossBattlePage bossBattlePage) {
        owner = bossBattlePage;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent motionEvent) {
        // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; both keep the box highlighted and consume
        // the event.
        if (motionEvent.getAction() == 0 || motionEvent.getAction() == 2) {
            owner.autoFightBox.setHighlighted(true);
            return true;
        }
        if (motionEvent.getAction() == 1) {
            owner.autoFightBox.setHighlighted(false);
            // revive cost grows with every revive, capped by the page limit
            int i = (BossBattlePage.currentBattle.reviveCount * 5) + 10;
            if (i > owner.rankMaxRows) {
                i = owner.rankMaxRows;
            }
            if (GameData.getInstance().getGoldHammer() >= i) {
                DialogUtil.showConfirm("立即复活", "消耗<img>/ui/menu_icon_yb.png</><0xffffff00>" + i + "</>|是否确定？", new ReviveConfirmCallback(this), null, 26);
            } else {
                DialogUtil.showMessage("提示", "金锭不足！", null);
            }
        }
        return true;
    }
}
