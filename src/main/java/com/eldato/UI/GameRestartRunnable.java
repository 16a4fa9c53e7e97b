/*
 * Returns from the game to server selection: it logs the role out, releases game data, restarts
 * the login music looping, idles the view and clears the previous state.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class GameRestartRunnable implements Runnable {
    GameRestartRunnable() {
    }

    @Override
    public void run() {
        LoginScreen.sendRoleLogOut();
        GameData.release();
        App.getInstance().playMusic(GameData.loginMusic, 100, true);
        GLGameView.mode = GLGameView.stateIdle;
        LoginScreen.previousState = -1;
        LoginScreen.getInstance().goToServerSelect();
    }
}
