/*
 * Handles the server's replies for a social photo screen. One callback gets an action code, a
 * result code and a text payload. On success it picks a branch by action code, and that branch
 * updates the screen's fields, the cached photo arrays in GameData, the local JPEG cache files and
 * the list views. Any nonzero result shows a failure message and passes the payload on to the city
 * scene. Most branches clear the screen's requestPending flag when they finish, and so does the
 * outer catch, so the screen can send its next request. Photo list edits run inside synchronized
 * blocks on the screen's photoLock, and friend removal runs under its flowerLock.
 */
package com.eldato.UI;

import android.graphics.Bitmap;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

class NetResponseHandler3 implements TextDataListener
{
	/**
	 * Every value this handler reads or changes lives on this screen, including the flags, the
	 * selected item and the lists, so both must run against the same screen instance.
	 */
	final SocialPhotoScreen screen;

	NetResponseHandler3(SocialPhotoScreen screen) {
		this.screen = screen;
	}

	/**
	 * Runs once per reply; actionCode says which request the reply belongs to, and strData is the
	 * raw payload, which may be a number, a file name or JSON text depending on the code.
	 */
	@Override
	public void onText(int actionCode, int result, String strData)
	{
		try {
			DebugLog.logVerbose("联网", screen.logTag + "联网监听act=" + (String)NetManager.cmdNames.get(Integer.valueOf(actionCode)) + ",result=" + result + ",strData=" + strData);
			// Zero means the server accepted the request. Codes not listed below fall through and
			// leave requestPending as it was.
			if (result == 0) {
				if (actionCode == 2204) {
					// The player id comes from requestedPlayerId, which was stored on the screen
					// when the request was sent. Live progress entry 22 then gets one more unit.
					SocialPhotoScreen.onBlessResult(screen.requestedPlayerId, false, 1, 2204);
					LiveAndChallengeData.addLiveProgress(22, 1, 1, true);
					screen.requestPending = false;
				}
				else if (actionCode == 2205) {
					// Only the first parsed player is shown. If the parse yields no element, the
					// indexing throws and the outer catch clears requestPending.
					Partner2[] players = screen.parsePlayers(strData);
					screen.showSearchResult(players[0]);
					screen.loadPlayerPanel(players[0].getId());
					screen.subView = screen.SUB_LIST;
					screen.requestPending = false;
				}
				else if (actionCode == 2203) {
					synchronized (screen.flowerLock) {
						screen.removeCurrentFriend();
					}
					screen.requestPending = false;
				} else if (actionCode == 2202) {
					screen.onFriendAdded(strData);
					screen.requestPending = false;
				}
				else if (actionCode == 340) {
					// A flower photo list is applied only while the screen is still in its flower
					// state, so a late reply is dropped. This branch does not clear
					// requestPending.
					if (screen.statePart == screen.STATE_FLOWER)
						screen.onFlowerPhotoList(strData);
				}
				else if (actionCode == 341) {
					// Upload succeeded, and the payload is the new photo id. Every name below
					// comes from it; for example, id 123 gives "123.jpg" for the full photo and
					// "123s.jpg" for the thumbnail.
					screen.selectedPhotoItem.releaseMinPending = true;
					screen.selectedPhotoItem.prepareMinTexture();
					long photoId = Tools.parseLong(strData);
					screen.selectedPhotoItem.setFileName(new StringBuilder(String.valueOf(photoId)).append(".jpg").toString());
					screen.selectedPhotoItem.setTag(new StringBuilder(String.valueOf(photoId)).append("s").append(".jpg").toString());
					// The three GameData arrays are appended together so that one index refers to
					// the same photo in each. Lookups through indexOfSelectedPhoto rely on that alignment.
					GameData.getInstance().photoNames = Tools.appendString(GameData.getInstance().photoNames, new StringBuilder(String.valueOf(photoId)).append(".jpg").toString());
					GameData.getInstance().photoThumbs = Tools.appendString(GameData.getInstance().photoThumbs, new StringBuilder(String.valueOf(photoId)).append("s").append(".jpg").toString());
					GameData.getInstance().photoDescs = Tools.appendString(GameData.getInstance().photoDescs, screen.selectedPhotoItem.photoInfo);
					// The upload slot at the current page is removed and put back as the same item
					// with uploadMode turned off, so it now shows as a normal photo at the same
					// position.
					int pageIndex = screen.myPhotoList.pageIndex;
					synchronized (screen.photoLock) {
						screen.myPhotoList.photoList.getChildren().remove(pageIndex);
						screen.selectedPhotoItem.uploadMode = false;
						screen.myPhotoList.photoList.getChildren().add(pageIndex, screen.selectedPhotoItem);
						screen.myPhotoList.setNames(Tools.appendString(screen.myPhotoList.getNames(), new StringBuilder(String.valueOf(photoId)).append(".jpg").toString()));
						screen.myPhotoList.setInfos(Tools.appendString(screen.myPhotoList.getThumbNames(), new StringBuilder(String.valueOf(photoId)).append("s").append(".jpg").toString()));
					}
					Bitmap bitmap = screen.getCurrentBitmap();
					// The cache files are written only when a bitmap exists. The full image is
					// saved at JPEG quality 80. The thumbnail is scaled to photoWidth by
					// photoHeight from an RGB_565 copy.
					if (bitmap != null) {
						byte[] jpeg = Tools.compressJpeg(bitmap, 80);
						CommonUtils.writeCacheFile(new StringBuilder(String.valueOf(screen.myPhotoDir)).append(photoId).append(".jpg").toString(), jpeg);
						Bitmap rgbCopy = bitmap.copy(Bitmap.Config.RGB_565, false);
						Bitmap thumb = screen.compressBitmap(rgbCopy, SocialPhotoScreen.photoWidth, SocialPhotoScreen.photoHeight);
						// The temporary copy is recycled once the thumbnail has been made from it;
						// the source bitmap and the thumbnail are left alone here.
						rgbCopy.recycle();
						byte[] thumbJpeg = Tools.compressJpeg(thumb, 80);
						CommonUtils.writeCacheFile(new StringBuilder(String.valueOf(screen.thumbDir)).append(photoId).append("s").append(".jpg").toString(), thumbJpeg);
					}

					screen.selectedPhotoItem.resetBitmaps();
					// While the list holds fewer than maxPhotoNum children, a fresh empty slot is
					// added at the end, so the user can upload another photo.
					if ((screen.myPhotoList.photoList != null) && (screen.myPhotoList.photoList.getChildCount() < SocialPhotoScreen.maxPhotoNum)) {
						PhotoItem emptySlot = new PhotoItem(screen, screen.getContext(), null, "", "", true, false);
						screen.myPhotoList.photoList.addChild(emptySlot);
						screen.myPhotoList.refresh(false);
					}

					DialogUtil.showMessage("提示", "添加成功！", null);
					screen.pendingAction = -1;
					screen.requestPending = false;
				}
				else if (actionCode == 345) {
					// Deleting always targets the item on the current page. Its full and thumbnail
					// cache files are removed, and then its GameData entry is removed at the same
					// index from all three arrays, which keeps them aligned.
					int pageIndex = screen.myPhotoList.pageIndex;
					screen.selectedPhotoItem = (PhotoItem)screen.myPhotoList.photoList.getChildren().get(pageIndex);
					String fileName = screen.selectedPhotoItem.getFileName();
					DebugLog.print(screen.logTag + "删除本地原图" + fileName);
					CommonUtils.deleteCacheFile(new StringBuilder(String.valueOf(screen.myPhotoDir)).append(fileName).toString());
					String thumbName = screen.selectedPhotoItem.getTag();
					DebugLog.print(screen.logTag + "删除本地缩略图" + thumbName);
					CommonUtils.deleteCacheFile(new StringBuilder(String.valueOf(screen.thumbDir)).append(thumbName).toString());
					int dataIndex = screen.indexOfSelectedPhoto(fileName);
					if (dataIndex != -1) {
						DebugLog.print(screen.logTag + "==00000000000num_index_temp:" + dataIndex + "==0000000000num_index:" + pageIndex);
						GameData.getInstance().photoNames = Tools.removeStringAt(GameData.getInstance().photoNames, dataIndex);
						GameData.getInstance().photoThumbs = Tools.removeStringAt(GameData.getInstance().photoThumbs, dataIndex);
						GameData.getInstance().photoDescs = Tools.removeStringAt(GameData.getInstance().photoDescs, dataIndex);
					} else {
						DebugLog.print(screen.logTag + "删除回调没有从gamedata中找到文件名!");
					}
					screen.selectedPhotoItem.cleanToNull();
					DebugLog.printStrings(screen.myPhotoList.getNames(), screen.logTag + "删除前photoList_myPhoto.getArr_str_fileName()");
					DebugLog.printStrings(screen.myPhotoList.getThumbNames(), screen.logTag + "删除前photoList_myPhoto.getArr_str_minfileName()");
					DebugLog.print(screen.logTag + "num_index:" + pageIndex + "photoList_myPhoto.getArr_str_fileName():" + screen.myPhotoList.getNames().length + "photoList_myPhoto.getArr_str_minfileName().length:" + screen.myPhotoList.getThumbNames().length);
					synchronized (screen.photoLock) {
						// At least one child is always kept. When only one is left, the cleared
						// item stays as a slot, and the name arrays are not shortened.
						if (screen.myPhotoList.photoList.getChildCount() > 1) {
							screen.myPhotoList.photoList.getChildren().remove(pageIndex);
							screen.myPhotoList.setNames(Tools.removeStringAt(screen.myPhotoList.getNames(), pageIndex));
							screen.myPhotoList.setInfos(Tools.removeStringAt(screen.myPhotoList.getThumbNames(), pageIndex));
						}
					}

					DebugLog.printStrings(screen.myPhotoList.getNames(), screen.logTag + "删除后photoList_myPhoto.getArr_str_fileName()");
					// If the last child still holds a photo, there is no empty slot. For example,
					// in a full list, deleting one photo leaves a real photo at the end, so an
					// empty slot is added.
					int lastIndex = screen.myPhotoList.photoList.getChildCount() - 1;
					PhotoItem lastItem = (PhotoItem)screen.myPhotoList.photoList.getChildren().get(lastIndex);
					DebugLog.print(screen.logTag + "删除的时候 num_last_index：" + lastIndex + "文件名字 photoItem_temp.getStr_fileName()：" + lastItem.getFileName());
					if ((lastItem.getFileName() != null) && (!lastItem.getFileName().equals(""))) {
						PhotoItem emptySlot = new PhotoItem(screen, screen.getContext(), null, "", "", true, false);
						screen.myPhotoList.photoList.addChild(emptySlot);
						DebugLog.print(screen.logTag + "如果没有满4个且最后一个不是空的位置则加个空位置如果没有满4个且最后一个不是空的位置则加个空位置");
					}

					screen.myPhotoList.refresh(true);
					DialogUtil.showMessage("提示", "删除成功", null);
					screen.requestPending = false;
				}
				else if (actionCode == 343) {
					// Replacing a photo: the old name and thumbnail are read before the item is
					// renamed, because both the cache deletion and the GameData lookup need the
					// old values.
					String oldFileName = screen.selectedPhotoItem.getFileName();
					String oldThumbName = screen.selectedPhotoItem.getTag();
					CommonUtils.deleteCacheFile(new StringBuilder(String.valueOf(screen.myPhotoDir)).append(oldFileName).toString());
					CommonUtils.deleteCacheFile(new StringBuilder(String.valueOf(screen.thumbDir)).append(oldThumbName).toString());
					screen.selectedPhotoItem.releaseMinPending = true;
					screen.selectedPhotoItem.prepareMinTexture();
					// Everything before the first dot is the photo id. The item's name and the
					// cache files below both use that id. For example, "456" gives "456.jpg"
					// and "456s.jpg".
					String[] parts = Tools.split2(strData, ".");
					String fileName = new StringBuilder(String.valueOf(parts[0])).append(".jpg").toString();
					long photoId = Tools.parseLong(parts[0]);
					screen.selectedPhotoItem.setFileName(fileName);
					screen.selectedPhotoItem.setTag(new StringBuilder(String.valueOf(parts[0])).append("s").append(".jpg").toString());
					// The lookup uses the old file name, since the item already carries the new
					// one. GameData entries are overwritten in place, so the array lengths do not
					// change.
					int dataIndex = screen.indexOfSelectedPhoto(oldFileName);
					if (dataIndex != -1) {
						GameData.getInstance().photoNames[dataIndex] = fileName;
						GameData.getInstance().photoThumbs[dataIndex] = new StringBuilder(String.valueOf(parts[0])).append("s").append(".jpg").toString();
					} else {
						DebugLog.print(screen.logTag + "更新回调没有从gamedata中找到文件名!");
					}
					DebugLog.logVerbose(screen.logTag, "0000000000000000");
					int pageIndex = screen.myPhotoList.pageIndex;
					DebugLog.logVerbose(screen.logTag, "我的相册的当前的索引：" + pageIndex);
					// The list arrays at the current page are changed only when the page index is
					// inside each array, so a short or null array is left as it is.
					if ((screen.myPhotoList != null) && (screen.myPhotoList.getNames() != null) && (pageIndex < screen.myPhotoList.getNames().length)) {
						screen.myPhotoList.getNames()[pageIndex] = fileName;
						DebugLog.logVerbose(screen.logTag, "我的相册的当前的索引：" + pageIndex + "==大图的图片的名字：" + screen.myPhotoList.getNames()[pageIndex]);
					}
					if ((screen.myPhotoList != null) && (screen.myPhotoList.getThumbNames() != null) && (pageIndex < screen.myPhotoList.getThumbNames().length)) {
						screen.myPhotoList.getThumbNames()[pageIndex] = new StringBuilder(String.valueOf(parts[0])).append("s").append(".jpg").toString();
						DebugLog.logVerbose(screen.logTag, "我的相册的当前的索引：" + pageIndex + "==小图的图片的名字：" + screen.myPhotoList.getThumbNames()[pageIndex]);
					}
					DebugLog.logVerbose(screen.logTag, "================");
					Bitmap bitmap = screen.getCurrentBitmap();
					byte[] jpeg = Tools.compressJpeg(bitmap, 80);
					CommonUtils.writeCacheFile(new StringBuilder(String.valueOf(screen.myPhotoDir)).append(photoId).append(".jpg").toString(), jpeg);
					Bitmap rgbCopy = bitmap.copy(Bitmap.Config.RGB_565, false);
					Bitmap thumb = screen.compressBitmap(rgbCopy, SocialPhotoScreen.photoWidth, SocialPhotoScreen.photoHeight);
					rgbCopy.recycle();
					byte[] thumbJpeg = Tools.compressJpeg(thumb, 80);
					CommonUtils.writeCacheFile(new StringBuilder(String.valueOf(screen.thumbDir)).append(photoId).append("s").append(".jpg").toString(), thumbJpeg);
					screen.selectedPhotoItem.resetBitmaps();
					DialogUtil.showMessage("提示", "更新成功！", null);
					screen.pendingAction = -1;
					screen.requestPending = false;
				}
				else if (actionCode == 344) {
					// Saving a description: a null input becomes "". A photo already in GameData
					// gets its description replaced. Otherwise the description is appended to
					// photoDescs alone.
					String description = screen.photoDescInput.getText();
					if (description == null) {
						description = "";
					}
					screen.selectedPhotoItem.photoInfo = description;
					int dataIndex = screen.indexOfSelectedPhoto(screen.selectedPhotoItem.fileName);
					if (dataIndex != -1) {
						DebugLog.print(screen.logTag + "本来已有的相片该描述更新num_index：" + dataIndex);
						GameData.getInstance().photoDescs[dataIndex] = description;
					} else {
						DebugLog.print(screen.logTag + "新的照片上传描述num_index：" + dataIndex);
						GameData.getInstance().photoDescs = Tools.appendString(GameData.getInstance().photoDescs, description);
					}
					screen.pendingAction = -1;
					screen.requestPending = false;
				}
				else if (actionCode == 2207) {
					DebugLog.print(screen.logTag + "获得鲜花记录获得鲜花记录 开始");
					// Each row is an array with the sender's name at index 1 and a 1-based flower
					// type at index 2. The type picks a confTable row, and column 1 of that row
					// gives the count. For example, type 2 reads confTable[1][1].
					JSONArray rows = new JSONArray(strData);
					if (rows != null) {
						String[] flowerLog = new String[rows.length()];
						for (int n = 0; (rows != null) && (n < rows.length()); n++) {
							JSONArray row = rows.getJSONArray(n);
							String senderName = row.optString(1);
							int flowerType = row.optInt(2);
							int flowerCount = Tools.parseInt(SocialPhotoScreen.confTable[(flowerType - 1)][1]);
							// Each entry has the form "<name>送鲜花<count>朵". A type of 0 or a type
							// out of range throws, and the outer catch then clears requestPending.
							flowerLog[n] = (senderName + "送鲜花" + flowerCount + "朵");
						}

						screen.myPhotoList.setFlowerLog(flowerLog);
						DebugLog.printStrings(flowerLog, screen.logTag + "别人送的鲜花记录");
					}

					DebugLog.print(screen.logTag + "获得鲜花记录获得鲜花记录 结束");
					screen.requestPending = false;
				}
				else if (actionCode == 2206) {
					screen.onFlowerSent();
					DialogUtil.showMessage("提示", "送花成功！", null);
					LiveAndChallengeData.addLiveProgress(21, 1, 1, true);
					screen.requestPending = false;
				} else if (actionCode == 2208) {
					// The old ranking list has its items recycled and is dropped before the new
					// one is built, so items from the earlier reply are not reused.
					JSONArray rows = new JSONArray(strData);
					PlayerListItem item;
					if (screen.flowerList != null) {
						for (int i = 0; i < screen.flowerList.getChildCount(); i++) {
							item = (PlayerListItem)screen.flowerList.getChildren().get(i);
							item.recycle();
						}
						screen.flowerList = null;
					}
					if ((screen.flowerList == null) && (rows != null)) {
						screen.flowerList = new ItemList(screen.getContext());
						screen.flowerList.setPosition(10, 110);
						screen.flowerList.setSpacing(3);
						screen.flowerList.setSize(415, 360);
						screen.flowerList.setOrientation(0);
						for (int index = 0; (rows != null) && (index < rows.length()); index++) {
							JSONArray row = rows.getJSONArray(index);
							// Each row holds id, name, power and level in that order, and the
							// displayed rank is the row index plus one.
							int playerId = row.optInt(0);
							String playerName = row.optString(1);
							int power = row.optInt(2);
							int level = row.optInt(3);
							item = new PlayerListItem(screen, screen.getContext(), playerId, level, power, index + 1, playerName);
							// The first row becomes the selected ranking entry, and that player's
							// photo list is requested right away.
							if (index == 0) {
								screen.selectedRankItem = item;
								screen.requestPhotoList(playerId);
							}
							screen.flowerList.addChild(item);
						}
					}

					screen.requestPending = false;
				}
				else if (actionCode == 325) {
					try {
						// An empty payload only clears the pending flag and ends the branch.
						if ((strData == null) || (strData.equals(""))) {
							screen.requestPending = false;
							return;
						}
						ItemList photoContainer = new ItemList(screen.getContext());
						photoContainer.setSpacing(20);
						photoContainer.setSize(SocialPhotoScreen.photoWidth, SocialPhotoScreen.photoHeight);
						photoContainer.setOrientation(1);
						photoContainer.setScrollPolicy(-1);
						// The reply holds a "player" object and a "photo" array whose entries are
						// [id, description]. An entry with fewer than two elements leaves nulls at
						// its index.
						JSONObject reply = new JSONObject(strData);
						JSONObject player = reply.optJSONObject("player");
						JSONArray photos = reply.optJSONArray("photo");
						String[] fileNames = (String[])null;
						String[] thumbNames = (String[])null;
						String[] descriptions = (String[])null;
						if ((photos != null) && (photos.length() > 0)) {
							fileNames = new String[photos.length()];
							thumbNames = new String[photos.length()];
							descriptions = new String[photos.length()];
							for (int i = 0; (photos != null) && (i < photos.length()); i++) {
								JSONArray photo = photos.optJSONArray(i);
								if ((photo != null) && (photo.length() > 1)) {
									fileNames[i] = (photo.optLong(0) + ".jpg");
									thumbNames[i] = (photo.optLong(0) + "s" + ".jpg");
									descriptions[i] = photo.optString(1);
								}

							}

						}
						String playerName;
						// If there are no photos, or viewPhotoIndex is past the end of any array,
						// the screen closes and the static instance is cleared. This return skips
						// the requestPending reset below.
						if ((fileNames == null) || (thumbNames == null) || (descriptions == null) || (((fileNames != null) && (screen.viewPhotoIndex >= fileNames.length))) || (((thumbNames != null) && (screen.viewPhotoIndex >= thumbNames.length))) || (((descriptions != null) && (screen.viewPhotoIndex >= descriptions.length)))) {
							DialogUtil.showMessage("提示", "该照片不存在", null);
							screen.close();
							SocialPhotoScreen.instance = null;
							return;
						}
						// If "player" is missing, this line throws, and the inner catch prints the
						// error before requestPending is cleared below.
						int totalFlower = player.optInt("totalflower");
						playerName = player.optString("name", "请稍等..");
						// Only the viewed photo becomes a child of the container, while the album
						// gets the full name and thumbnail arrays for every photo.
						PhotoItem photoItem = new PhotoItem(screen, screen.getContext(), null, descriptions[screen.viewPhotoIndex], fileNames[screen.viewPhotoIndex], false, false);
						photoItem.setTag(thumbNames[screen.viewPhotoIndex]);
						photoContainer.addChild(photoItem);
						PhotoAlbumView album = new PhotoAlbumView(screen, screen.getContext(), screen.viewPlayerId, screen.viewPhotoIndex, photoContainer, totalFlower, playerName, fileNames, 4);
						album.setInfos(thumbNames);
						DebugLog.printStrings(thumbNames, screen.logTag + "==arr_str_min_fileName==");
						screen.otherPhotoList = album;
						// Thumbnails for the other player are loaded from otherThumbDir, starting
						// at the viewed index, into the album just stored.
						screen.loadThumb(screen.otherPhotoList.getPlayerId(), screen.otherThumbDir, screen.viewPhotoIndex, screen.otherPhotoList);
					} catch (Exception e) {
						e.printStackTrace();
					}
					screen.requestPending = false;
				}
				else if (actionCode == 346) {
					// A successful share deducts showCost through changeResource, passing 346 and
					// 1 along with the negated cost.
					GameData.getInstance().changeResource(346, 1, -SocialPhotoScreen.showCost);
					DialogUtil.showMessage("提示", "分享成功！", null);
					screen.requestPending = false; 
				}
			}
			else {
				// Any failure clears the pending flag first and shows the payload as the error
				// text. When a city scene exists, it also gets the payload through
				// handleNetworkError.
				screen.requestPending = false;
				DialogUtil.showMessage("提示", "获取数据失败!，" + strData, null);
				if ((CityScene.getInstance() != null) && (CityScene.getInstance().handleNetworkError(strData))); 
			}
		}
		catch (Exception e) {
			// Exceptions from JSON parsing, array indexing or view updates end up here, so the
			// screen is never left stuck waiting for a reply.
			screen.requestPending = false;
			e.printStackTrace();
		}
	}
}
