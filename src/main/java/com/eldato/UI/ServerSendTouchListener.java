/*
 * On finger lift, reads help entry 15's title and text from GameData and shows them in the game
 * view's help dialog; every event is consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ServerSendTouchListener implements TouchListener {
    final SocialPhotoScreen owner;

    ServerSendTouchListener(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget v, MotionEvent event) {
        if (event.getAction() == 1) {
            String title = GameData.getInstance().getHelpTitle(15);
            String content = GameData.getInstance().getHelpText(15);
            App.getInstance().getGameView().showHelp(title, content);
        }
        return true;
    }
}
