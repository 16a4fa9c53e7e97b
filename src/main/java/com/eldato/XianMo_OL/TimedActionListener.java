/*
 * Result callback fixed to one mode byte; each result posts a TimedActionTask carrying that mode
 * to the game view.
 */
package com.eldato.XianMo_OL;

class TimedActionListener implements ResultCallback {
   final CityScene owner;
   private final byte mode;

   TimedActionListener(CityScene scene, byte mode) {
      this.owner = scene;
      this.mode = mode;
   }

   @Override
   public void onResult(int value, String text) {
      App.getInstance().getGameView().post(new TimedActionTask(this, this.mode));
   }
}
