/*
 * Result callback that defers the map refresh work by posting a MapRefreshTask to the game view.
 */
package com.eldato.XianMo_OL;

class MapRefreshListener implements ResultCallback {
   final CityScene owner;

   MapRefreshListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public void onResult(int value, String text) {
      App.getInstance().getGameView().post(new MapRefreshTask(this));
   }
}
