package com.eldato.XianMo_OL;

import android.view.MotionEvent;

import com.eldato.UI.DialogUtil;
import com.eldato.UI.Widget;
import com.eldato.UI.TouchListener;

/**
 * Leave copy map exit button listener.
 * Shows a confirmation dialog before leaving.
 */
class LeaveCopyMapTouchListener implements TouchListener {
    final CityScene owner;

    LeaveCopyMapTouchListener(CityScene owner) {
        this.owner = owner;
    }

    /**
     * 触摸事件回调
     * @param source 触摸的视图源
     * @param event 触摸事件数据
     * @return 是否处理此事件
     */
    @Override
    public boolean onTouch(Widget source, MotionEvent event) {
        // Only the down event opens the dialog, so one tap gives one confirmation. Move and up
        // events are still consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Player movement is reset before the dialog, whether or not leaving is then
            // confirmed.
            owner.resetPlayerState();
            String confirmMsg = "\u662F\u5426\u79BB\u5F00\u526F\u672C";
            String title = "\u63D0\u793A";
            DialogUtil.showConfirm(title, confirmMsg, new LeaveCopyMapConfirmListener(this), null);
        }
        return true;
    }

   
}
