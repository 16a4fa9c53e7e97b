/*
 * Handles the server's text reply to request 325 sent by PlayerPhotoPanel.requestPhotos. On a
 * successful reply it parses the JSON into team members (through GameData.setTeamDataByJson), the
 * VIP level, parallel photo, thumbnail and caption arrays, and the flower total, and writes them
 * into the panel. It then recycles the panel and marks it ready, so the next draw rebuilds the
 * layout. A failed result is first offered to CityScene.handleNetworkError. The panel's loading
 * flag is cleared on every path out.
 */
package com.eldato.UI;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TextDataListener;

class PhotoResponseHandler implements TextDataListener {

	final PlayerPhotoPanel panel;

	PhotoResponseHandler(PlayerPhotoPanel instance) {
		panel = instance;
	}

	@Override
	public void onText(int act, int result, String strDatas) {
		try {
			DebugLog.logVerbose("联网", PlayerPhotoPanel.TAG + "联网监听act=" + NetManager.cmdNames.get(act) + ",result=" + result + ",strData="
					+ strDatas);
			if (result == 0) {
				// Only act 325 is parsed; any other successful act falls through to the final
				// clear of loading.
				if (act == 325) {
					try {
						// Empty data clears loading before returning.
						if (strDatas != null && !strDatas.equals("")) {
							JSONObject json = new JSONObject(strDatas);
							Partner2[] players = GameData.setTeamDataByJson(json, PlayerPhotoPanel.getPanelId());
							JSONObject jPlayer = json.optJSONObject("player");
							panel.vipLevel = jPlayer.getInt("vip");
							JSONArray photoArray = json.optJSONArray("photo");
							if (photoArray != null && photoArray.length() > 0) {
								// The three arrays are sized to the photo list and share indexes;
								// an entry that is not an array of at least two items leaves null
								// at its index.
								panel.photoFileNames = new String[photoArray.length()];
								panel.thumbFileNames = new String[photoArray.length()];
								panel.photoCaptions = new String[photoArray.length()];
								for (int i = 0; photoArray != null && i < photoArray.length(); i++) {
									JSONArray photo = photoArray.optJSONArray(i);
									if (photo != null && photo.length() > 1) {
										// For an entry [12345, "caption"] this gives "12345.jpg",
										// thumbnail "12345s.jpg" and caption "caption"; a
										// non-numeric id becomes 0 through optLong.
										panel.photoFileNames[i] = photo.optLong(0) + ".jpg";
										panel.thumbFileNames[i] = photo.optLong(0) + "s" + ".jpg";
										panel.photoCaptions[i] = photo.optString(1);
									}
								}
							} else {
								// With no photos all three arrays become null, so the panel's
								// getters return null.
								panel.photoFileNames = null;
								panel.thumbFileNames = null;
								panel.photoCaptions = null;
							}
							int totalFlower = jPlayer.optInt("totalflower");
							panel.setTotalFlowers(totalFlower);
							PlayerPhotoPanel.instance.players = players;
							// In scene state 43 or without players, avatar keeps the value passed
							// to show.
							if(CityScene.getInstance().state != 43 && players != null){
								panel.avatar =  Partner.findById(players[0].getRoleId());
							}
							// Going back to the first page, recycling old equipment icons and
							// setting state 1 makes the next draw run initLayout with the new
							// team.
							panel.refreshing = false;
							panel.selectedIndex = 0;
							panel.recycle();
							panel.markReady();

							// Highlighting is on only while the scene state is 19.
							if (CityScene.getInstance().state == 19) {
								PlayerPhotoPanel.instance.highlighted = true;
							} else {
								PlayerPhotoPanel.instance.highlighted = false;
							}
						} else {
							panel.loading = false;
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// A handled error clears loading and returns.
				if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strDatas)) {
					panel.loading = false;
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		panel.loading = false;
		
	}

}
