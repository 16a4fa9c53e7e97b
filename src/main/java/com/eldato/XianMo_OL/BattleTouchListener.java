/*
 * Touch listener for the copy back button: a press or drag resets the player's state and shows the
 * button pressed, and a release unpresses it and sends a copy map report. Every event is consumed.
 */
package com.eldato.XianMo_OL;

import android.view.MotionEvent;

import com.eldato.UI.Widget;
import com.eldato.UI.TouchListener;

/**
 * Copy battle button listener handling ACTION_DOWN/MOVE/UP.
 */
class BattleTouchListener implements TouchListener {
    final CityScene owner;

    BattleTouchListener(CityScene owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget view, MotionEvent event) {
        // 按下或拖动时重置玩家移动状态
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            owner.resetPlayerState();
            owner.copyBackButton.setPressed(true);
        }
        // 松开时发送请求，次数加一
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            owner.copyBackButton.setPressed(false);
            // Needs a non-null copyMap at release; a battle state of 2 is sent as 3.
            owner.sendCopyMapReport(owner.copyMap.getId(), owner.copyMap.getBattleState() + 1);
        }
        return true;
    }
}
