/*
 * Reacts to a message result by switching the city scene to its current city id, queueing
 * CloseAllRunnable on the game view to close the faction screens, releasing scene resources and
 * refreshing the top layer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.MessageCallback;

class DisconnectCallback implements MessageCallback {
   final FactionSocketListener listener;

   DisconnectCallback(FactionSocketListener listener) {
      this.listener = listener;
   }

   @Override
   public void onResult(int code, String message) {
      CityScene.getInstance().switchScene(CityScene.getInstance().cityInfo.getId(), 3);
      App.getInstance().getGameView().queueRunnable(new CloseAllRunnable(this));
      CityScene.getInstance().releaseResources();
      App.getInstance().getGameView().updateTopLayer();
   }
}
