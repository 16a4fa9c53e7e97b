/*
 * Handles a city picked on the big map by id. Picking a different city leaves any faction map and
 * then switches scene. Picking the current city re-enters the scene from a faction map, or
 * otherwise switches scene anyway.
 */
package com.eldato.XianMo_OL;

class BigMapCityListener implements ResultCallback {
   final CityScene owner;

   BigMapCityListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public void onResult(int cityId, String text) {
      // Without a current city there is nothing to compare against, so the pick is ignored.
      if (this.owner.cityInfo != null) {
         DebugLog.logDebugCall(CityScene.logTag, "listener_bigMap", "大地图进入城市" + cityId + "，当前城是" + this.owner.cityInfo.getId() + "，是否在帮派地图=" + this.owner.factionMapFlag);
         if (cityId != this.owner.cityInfo.getId()) {
            // The leave message is sent before factionMapFlag is cleared, because the flag decides
            // whether it is sent at all.
            if (this.owner.factionMapFlag) {
               this.owner.sendLeaveFactionMap();
            }

            this.owner.factionMapFlag = false;
            CityScene.instance.switchScene(cityId, 2);
         } else if (this.owner.factionMapFlag) {
            this.owner.enterScene(1);
         } else {
            CityScene.instance.switchScene(cityId, 2);
         }
      }

   }
}
