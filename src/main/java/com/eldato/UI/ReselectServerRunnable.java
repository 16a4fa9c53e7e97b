/*
 * Leaves the game for server reselection: it resets the network selection, releases game data,
 * restarts the login music looping, idles the view, exits and re-enables touch.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;

class ReselectServerRunnable implements Runnable {
    ReselectServerRunnable() {
    }

    @Override
    public void run() {
        NetManager.reselectServer();
        GameData.release();
        App.getInstance().playMusic(GameData.loginMusic, 100, true);
        GLGameView.mode = GLGameView.stateIdle;
        LoginScreen.getInstance().exitGame();
        LoginScreen.getInstance().isTouchAllowed = true;
    }
}
