/*
 * Records the outcome of a guild battle on the screen: result 1 sets loadStep to 4 and plays the
 * win music, and any other result sets it to 5 and plays the lose music.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class GuildResultCallback implements ResultCallback {
    final GuildActivityScreen panel;

    GuildResultCallback(GuildActivityScreen panel1) {
        this.panel = panel1;
    }

    @Override
    public void onResult(int result, String stringData) {
        if (result == 1) {
            this.panel.loadStep = (byte) 4;
            App.getInstance().playMusic(GameData.winMusic, 100, false);
        } else {
            this.panel.loadStep = (byte) 5;
            App.getInstance().playMusic(GameData.loseMusic, 100, false);
        }
    }
}
