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

/**
 * This handles replies for the photo screen by action code. Each branch clears requestPending,
 * except code 340, the missing-photo exit of 325 and codes with no branch.
 */
class NetResponseHandler3 implements TextDataListener
{
	final SocialPhotoScreen screen;

	NetResponseHandler3(SocialPhotoScreen paramSocialPhotoScreen) {
		screen = paramSocialPhotoScreen;
	}

	@Override
	public void onText(int actionCode, int result, String strData)
	{
		try {
			DebugLog.logVerbose("联网", screen.logTag + "联网监听act=" + (String)NetManager.cmdNames.get(Integer.valueOf(actionCode)) + ",result=" + result + ",strData=" + strData);
			// A result of 0 means success. Any other value goes to the error branch.
			if (result == 0) {
				if (actionCode == 2204) {
					SocialPhotoScreen.onBlessResult(screen.requestedPlayerId, false, 1, 2204);
					LiveAndChallengeData.addLiveProgress(22, 1, 1, true);
					screen.showingPhotoList = false;
				}
				else if (actionCode == 2205) {
					// Only the first partner is used; an empty array throws into the outer catch.
					Partner2[] arrayOfPartner2 = screen.parsePlayers(strData);
					screen.showSearchResult(arrayOfPartner2[0]);
					screen.loadPlayerPanel(arrayOfPartner2[0].getId());
					screen.subView = screen.SUB_LIST;
					screen.showingPhotoList = false;
				}
				else if (actionCode == 2203) {
					synchronized (screen.flowerLock) {
						screen.removeCurrentFriend();
					}
					screen.showingPhotoList = false;
				} else if (actionCode == 2202) {
					screen.onFriendAdded(strData);
					screen.showingPhotoList = false;
				}
				else if (actionCode == 340) {
					if (screen.statePart == screen.STATE_FLOWER)
						screen.onFlowerPhotoList(strData);
				}
				else if (actionCode == 341) {
					screen.selectedPhotoItem.releaseMinPending = true;
					screen.selectedPhotoItem.prepareMinTexture();
					// The reply is the new photo id. For example, 123 gives the full image
					// "123.jpg" and the thumbnail "123s.jpg".
					long l = Tools.parseLong(strData);
					screen.selectedPhotoItem.setFileName(new StringBuilder(String.valueOf(l)).append(".jpg").toString());
					screen.selectedPhotoItem.setTag(new StringBuilder(String.valueOf(l)).append("s").append(".jpg").toString());
					// The three GameData arrays are appended together so that one index refers to
					// the same photo in each. Lookups through indexOfSelectedPhoto rely on that alignment.
					GameData.getInstance().photoNames = Tools.appendString(GameData.getInstance().photoNames, new StringBuilder(String.valueOf(l)).append(".jpg").toString());
					GameData.getInstance().photoThumbs = Tools.appendString(GameData.getInstance().photoThumbs, new StringBuilder(String.valueOf(l)).append("s").append(".jpg").toString());
					GameData.getInstance().photoDescs = Tools.appendString(GameData.getInstance().photoDescs, screen.selectedPhotoItem.photoInfo);
					// The slot at pageIndex is removed and re-added under photoLock, so other
					// holders of the lock never see the list one item short.
					int i = screen.myPhotoList.pageIndex;
					synchronized (screen.photoLock) {
						screen.myPhotoList.photoList.getChildren().remove(i);
						screen.selectedPhotoItem.uploadMode = false;
						screen.myPhotoList.photoList.getChildren().add(i, screen.selectedPhotoItem);
						// The list's names get the full image name and its infos get the thumbnail
						// name.
						screen.myPhotoList.setNames(Tools.appendString(screen.myPhotoList.getNames(), new StringBuilder(String.valueOf(l)).append(".jpg").toString()));
						screen.myPhotoList.setInfos(Tools.appendString(screen.myPhotoList.getThumbNames(), new StringBuilder(String.valueOf(l)).append("s").append(".jpg").toString()));
					}
					// With no bitmap, nothing is cached, but the names above are already recorded.
					Bitmap localBitmap1 = screen.getCurrentBitmap();
					if (localBitmap1 != null) {
						byte[] arrayOfByte1 = Tools.compressJpeg(localBitmap1, 80);
						CommonUtils.writeCacheFile(new StringBuilder(String.valueOf(screen.myPhotoDir)).append(l).append(".jpg").toString(), arrayOfByte1);
						// The RGB_565 copy is only input for scaling to photoWidth x photoHeight,
						// so it is recycled right after.
						Bitmap localBitmap2 = localBitmap1.copy(Bitmap.Config.RGB_565, false);
						Bitmap localBitmap3 = screen.compressBitmap(localBitmap2, SocialPhotoScreen.photoWidth, SocialPhotoScreen.photoHeight);
						localBitmap2.recycle();
						byte[] arrayOfByte2 = Tools.compressJpeg(localBitmap3, 80);
						CommonUtils.writeCacheFile(new StringBuilder(String.valueOf(screen.thumbDir)).append(l).append("s").append(".jpg").toString(), arrayOfByte2);
					}

					screen.selectedPhotoItem.resetBitmaps();
					// An empty upload slot is added only while below maxPhotoNum, so a full album
					// shows none.
					if ((screen.myPhotoList.photoList != null) && (screen.myPhotoList.photoList.getChildCount() < SocialPhotoScreen.maxPhotoNum)) {
						PhotoItem localPhotoItem = new PhotoItem(screen, screen.getContext(), null, "", "", true, false);
						screen.myPhotoList.photoList.addChild(localPhotoItem);
						screen.myPhotoList.refresh(false);
					}

					DialogUtil.showMessage("提示", "添加成功！", null);
					screen.pendingAction = -1;
					screen.showingPhotoList = false;
				}
				else if (actionCode == 345) {
					int j = screen.myPhotoList.pageIndex;
					screen.selectedPhotoItem = (PhotoItem)screen.myPhotoList.photoList.getChildren().get(j);
					String str1 = screen.selectedPhotoItem.getFileName();
					DebugLog.print(screen.logTag + "删除本地原图" + str1);
					CommonUtils.deleteCacheFile(new StringBuilder(String.valueOf(screen.myPhotoDir)).append(str1).toString());
					String str2 = screen.selectedPhotoItem.getTag();
					DebugLog.print(screen.logTag + "删除本地缩略图" + str2);
					CommonUtils.deleteCacheFile(new StringBuilder(String.valueOf(screen.thumbDir)).append(str2).toString());
					// A result of -1 means the name is not in GameData; it is only logged, and the
					// GameData arrays stay unchanged.
					int i1 = screen.indexOfSelectedPhoto(str1);
					if (i1 != -1) {
						DebugLog.print(screen.logTag + "==00000000000num_index_temp:" + i1 + "==0000000000num_index:" + j);
						GameData.getInstance().photoNames = Tools.removeStringAt(GameData.getInstance().photoNames, i1);
						GameData.getInstance().photoThumbs = Tools.removeStringAt(GameData.getInstance().photoThumbs, i1);
						GameData.getInstance().photoDescs = Tools.removeStringAt(GameData.getInstance().photoDescs, i1);
					} else {
						DebugLog.print(screen.logTag + "删除回调没有从gamedata中找到文件名!");
					}
					screen.selectedPhotoItem.cleanToNull();
					DebugLog.printStrings(screen.myPhotoList.getNames(), screen.logTag + "删除前photoList_myPhoto.getArr_str_fileName()");
					DebugLog.printStrings(screen.myPhotoList.getThumbNames(), screen.logTag + "删除前photoList_myPhoto.getArr_str_minfileName()");
					DebugLog.print(screen.logTag + "num_index:" + j + "photoList_myPhoto.getArr_str_fileName():" + screen.myPhotoList.getNames().length + "photoList_myPhoto.getArr_str_minfileName().length:" + screen.myPhotoList.getThumbNames().length);
					synchronized (screen.photoLock) {
						// The last remaining slot is never removed. With one child, the list's
						// names and infos stay as they were.
						if (screen.myPhotoList.photoList.getChildCount() > 1) {
							screen.myPhotoList.photoList.getChildren().remove(j);
							screen.myPhotoList.setNames(Tools.removeStringAt(screen.myPhotoList.getNames(), j));
							screen.myPhotoList.setInfos(Tools.removeStringAt(screen.myPhotoList.getThumbNames(), j));
						}
					}

					DebugLog.printStrings(screen.myPhotoList.getNames(), screen.logTag + "删除后photoList_myPhoto.getArr_str_fileName()");
					// If the last slot now holds a photo, an empty slot is appended so there is
					// always a place to add one.
					int j1 = screen.myPhotoList.photoList.getChildCount() - 1;
					PhotoItem localPhotoItem = (PhotoItem)screen.myPhotoList.photoList.getChildren().get(j1);
					DebugLog.print(screen.logTag + "删除的时候 num_last_index：" + j1 + "文件名字 photoItem_temp.getStr_fileName()：" + localPhotoItem.getFileName());
					if ((localPhotoItem.getFileName() != null) && (!localPhotoItem.getFileName().equals(""))) {
						PhotoItem localPhotoItem2 = new PhotoItem(screen, screen.getContext(), null, "", "", true, false);
						screen.myPhotoList.photoList.addChild(localPhotoItem2);
						DebugLog.print(screen.logTag + "如果没有满4个且最后一个不是空的位置则加个空位置如果没有满4个且最后一个不是空的位置则加个空位置");
					}

					screen.myPhotoList.refresh(true);
					DialogUtil.showMessage("提示", "删除成功", null);
					screen.showingPhotoList = false;
				}
				else if (actionCode == 343) {
					String str3 = screen.selectedPhotoItem.getFileName();
					String str4 = screen.selectedPhotoItem.getTag();
					CommonUtils.deleteCacheFile(new StringBuilder(String.valueOf(screen.myPhotoDir)).append(str3).toString());
					CommonUtils.deleteCacheFile(new StringBuilder(String.valueOf(screen.thumbDir)).append(str4).toString());
					screen.selectedPhotoItem.releaseMinPending = true;
					screen.selectedPhotoItem.prepareMinTexture();
					// Everything before the first dot is the photo id. The item's name and the
					// cache files below both use that id. For example, "456" gives "456.jpg"
					// and "456s.jpg".
					String[] arrayOfString = Tools.split2(strData, ".");
					String str5 = new StringBuilder(String.valueOf(arrayOfString[0])).append(".jpg").toString();
					long l = Tools.parseLong(arrayOfString[0]);
					screen.selectedPhotoItem.setFileName(str5);
					screen.selectedPhotoItem.setTag(new StringBuilder(String.valueOf(arrayOfString[0])).append("s").append(".jpg").toString());
					// The lookup uses the old name captured before setFileName, because the item
					// already carries the new name.
					int k = screen.indexOfSelectedPhoto(str3);
					if (k != -1) {
						GameData.getInstance().photoNames[k] = str5;
						GameData.getInstance().photoThumbs[k] = new StringBuilder(String.valueOf(arrayOfString[0])).append("s").append(".jpg").toString();
					} else {
						DebugLog.print(screen.logTag + "更新回调没有从gamedata中找到文件名!");
					}
					DebugLog.logVerbose(screen.logTag, "0000000000000000");
					int k1 = screen.myPhotoList.pageIndex;
					DebugLog.logVerbose(screen.logTag, "我的相册的当前的索引：" + k1);
					// An out-of-range page index leaves the list's arrays untouched.
					if ((screen.myPhotoList != null) && (screen.myPhotoList.getNames() != null) && (k1 < screen.myPhotoList.getNames().length)) {
						screen.myPhotoList.getNames()[k1] = str5;
						DebugLog.logVerbose(screen.logTag, "我的相册的当前的索引：" + k1 + "==大图的图片的名字：" + screen.myPhotoList.getNames()[k1]);
					}
					if ((screen.myPhotoList != null) && (screen.myPhotoList.getThumbNames() != null) && (k1 < screen.myPhotoList.getThumbNames().length)) {
						screen.myPhotoList.getThumbNames()[k1] = new StringBuilder(String.valueOf(arrayOfString[0])).append("s").append(".jpg").toString();
						DebugLog.logVerbose(screen.logTag, "我的相册的当前的索引：" + k1 + "==小图的图片的名字：" + screen.myPhotoList.getThumbNames()[k1]);
					}
					DebugLog.logVerbose(screen.logTag, "================");
					// There is no null check here. A null bitmap throws into the outer catch, and
					// the name updates above remain.
					Bitmap localBitmap4 = screen.getCurrentBitmap();
					byte[] arrayOfByte3 = Tools.compressJpeg(localBitmap4, 80);
					CommonUtils.writeCacheFile(new StringBuilder(String.valueOf(screen.myPhotoDir)).append(l).append(".jpg").toString(), arrayOfByte3);
					Bitmap localBitmap5 = localBitmap4.copy(Bitmap.Config.RGB_565, false);
					Bitmap localBitmap6 = screen.compressBitmap(localBitmap5, SocialPhotoScreen.photoWidth, SocialPhotoScreen.photoHeight);
					localBitmap5.recycle();
					byte[] arrayOfByte4 = Tools.compressJpeg(localBitmap6, 80);
					CommonUtils.writeCacheFile(new StringBuilder(String.valueOf(screen.thumbDir)).append(l).append("s").append(".jpg").toString(), arrayOfByte4);
					screen.selectedPhotoItem.resetBitmaps();
					DialogUtil.showMessage("提示", "更新成功！", null);
					screen.pendingAction = -1;
					screen.showingPhotoList = false;
				}
				else if (actionCode == 344) {
					String str6 = screen.photoDescInput.getText();
					// Null input is stored as an empty description.
					if (str6 == null) {
						str6 = "";
					}
					screen.selectedPhotoItem.photoInfo = str6;
					// An unknown file name is treated as a new upload, and its description is
					// appended.
					int m = screen.indexOfSelectedPhoto(screen.selectedPhotoItem.fileName);
					if (m != -1) {
						DebugLog.print(screen.logTag + "本来已有的相片该描述更新num_index：" + m);
						GameData.getInstance().photoDescs[m] = str6;
					} else {
						DebugLog.print(screen.logTag + "新的照片上传描述num_index：" + m);
						GameData.getInstance().photoDescs = Tools.appendString(GameData.getInstance().photoDescs, str6);
					}
					screen.pendingAction = -1;
					screen.showingPhotoList = false;
				}
				else if (actionCode == 2207) {
					DebugLog.print(screen.logTag + "获得鲜花记录获得鲜花记录 开始");
					JSONArray localJSONArray1 = new JSONArray(strData);
					if (localJSONArray1 != null) {
						String[] arrayOfString1 = new String[localJSONArray1.length()];
						for (int n = 0; (localJSONArray1 != null) && (n < localJSONArray1.length()); n++) {
							JSONArray localJSONArray2 = localJSONArray1.getJSONArray(n);
							String str7 = localJSONArray2.optString(1);
							int i2 = localJSONArray2.optInt(2);
							// Column 2 is a 1-based flower type, and column 1 of that row in
							// flowerTypes is the count. For example, type 2 reads
							// flowerTypes[1][1]. A type of 0 or a missing value gives index -1,
							// which throws into the outer catch.
							int i3 = Tools.parseInt(SocialPhotoScreen.confTable[(i2 - 1)][1]);
							arrayOfString1[n] = (str7 + "送鲜花" + i3 + "朵");
						}

						screen.myPhotoList.setFlowerLog(arrayOfString1);
						DebugLog.printStrings(arrayOfString1, screen.logTag + "别人送的鲜花记录");
					}

					DebugLog.print(screen.logTag + "获得鲜花记录获得鲜花记录 结束");
					screen.showingPhotoList = false;
				}
				else if (actionCode == 2206) {
					screen.onFlowerSent();
					DialogUtil.showMessage("提示", "送花成功！", null);
					LiveAndChallengeData.addLiveProgress(21, 1, 1, true);
					screen.showingPhotoList = false;
				} else if (actionCode == 2208) {
					JSONArray localJSONArray3 = new JSONArray(strData);
					PlayerListItem localPlayerListItem;
					// Old items are released before the list is dropped and rebuilt.
					if (screen.flowerList != null) {
						for (int i = 0; i < screen.flowerList.getChildCount(); i++) {
							localPlayerListItem = (PlayerListItem)screen.flowerList.getChildren().get(i);
							localPlayerListItem.recycle();
						}
						screen.flowerList = null;
					}
					if ((screen.flowerList == null) && (localJSONArray3 != null)) {
						screen.flowerList = new ItemList(screen.getContext());
						screen.flowerList.setPosition(10, 110);
						screen.flowerList.setSpacing(3);
						screen.flowerList.setSize(415, 360);
						screen.flowerList.setOrientation(0);
						for (int i1 = 0; (localJSONArray3 != null) && (i1 < localJSONArray3.length()); i1++) {
							JSONArray localJSONArray4 = localJSONArray3.getJSONArray(i1);
							int i4 = localJSONArray4.optInt(0);
							String str9 = localJSONArray4.optString(1);
							int i5 = localJSONArray4.optInt(2);
							int i6 = localJSONArray4.optInt(3);
							// Column 3 is passed before column 2, and the rank is 1-based.
							localPlayerListItem = new PlayerListItem(screen, screen.getContext(), i4, i6, i5, i1 + 1, str9);
							// Only the first row becomes photoListNetHelper and has its id passed
							// on.
							if (i1 == 0) {
								screen.selectedRankItem = localPlayerListItem;
								screen.requestPhotoList(i4);
							}
							screen.flowerList.addChild(localPlayerListItem);
						}
					}

					screen.showingPhotoList = false;
				}
				else if (actionCode == 325) {
					try {
						// An empty reply only clears the pending flag.
						if ((strData == null) || (strData.equals(""))) {
							screen.showingPhotoList = false;
							return;
						}
						ItemList localScrollContainer = new ItemList(screen.getContext());
						localScrollContainer.setSpacing(20);
						localScrollContainer.setSize(SocialPhotoScreen.photoWidth, SocialPhotoScreen.photoHeight);
						localScrollContainer.setOrientation(1);
						localScrollContainer.setScrollPolicy(-1);
						JSONObject localJSONObject = new JSONObject(strData);
						JSONObject localJSONObject2 = localJSONObject.optJSONObject("player");
						JSONArray localJSONArray5 = localJSONObject.optJSONArray("photo");
						String[] arrayOfString2 = (String[])null;
						String[] arrayOfString3 = (String[])null;
						String[] arrayOfString4 = (String[])null;
						if ((localJSONArray5 != null) && (localJSONArray5.length() > 0)) {
							arrayOfString2 = new String[localJSONArray5.length()];
							arrayOfString3 = new String[localJSONArray5.length()];
							arrayOfString4 = new String[localJSONArray5.length()];
							for (int i6 = 0; (localJSONArray5 != null) && (i6 < localJSONArray5.length()); i6++) {
								JSONArray localJSONArray6 = localJSONArray5.optJSONArray(i6);
								if ((localJSONArray6 != null) && (localJSONArray6.length() > 1)) {
									arrayOfString2[i6] = (localJSONArray6.optLong(0) + ".jpg");
									arrayOfString3[i6] = (localJSONArray6.optLong(0) + "s" + ".jpg");
									arrayOfString4[i6] = localJSONArray6.optString(1);
								}

							}

						}
						String str10;
						// Rows with fewer than two entries leave nulls. A missing array, or a
						// photoIndex past any array's end, closes the screen and clears the static
						// instance without clearing requestPending.
						if ((arrayOfString2 == null) || (arrayOfString3 == null) || (arrayOfString4 == null) || (((arrayOfString2 != null) && (screen.viewPhotoIndex >= arrayOfString2.length))) || (((arrayOfString3 != null) && (screen.viewPhotoIndex >= arrayOfString3.length))) || (((arrayOfString4 != null) && (screen.viewPhotoIndex >= arrayOfString4.length)))) {
							DialogUtil.showMessage("提示", "该照片不存在", null);
							screen.close();
							SocialPhotoScreen.instance = null;
							return;
						}
						// A missing "player" object throws here. The inner catch logs it, and
						// requestPending is still cleared below.
						int j = localJSONObject2.optInt("totalflower");
						str10 = localJSONObject2.optString("name", "请稍等..");
						PhotoItem localPhotoItem3 = new PhotoItem(screen, screen.getContext(), null, arrayOfString4[screen.viewPhotoIndex], arrayOfString2[screen.viewPhotoIndex], false, false);
						localPhotoItem3.setTag(arrayOfString3[screen.viewPhotoIndex]);
						localScrollContainer.addChild(localPhotoItem3);
						PhotoAlbumView localPhotoAlbumView = new PhotoAlbumView(screen, screen.getContext(), screen.viewPlayerId, screen.viewPhotoIndex, localScrollContainer, j, str10, arrayOfString2, 4);
						localPhotoAlbumView.setInfos(arrayOfString3);
						DebugLog.printStrings(arrayOfString3, screen.logTag + "==arr_str_min_fileName==");
						screen.otherPhotoList = localPhotoAlbumView;
						screen.loadThumb(screen.otherPhotoList.getPlayerId(), screen.otherThumbDir, screen.viewPhotoIndex, screen.otherPhotoList);
					} catch (Exception localException) {
						localException.printStackTrace();
					}
					screen.showingPhotoList = false;
				}
				else if (actionCode == 346) {
					// The share cost is deducted locally as a negative change.
					GameData.getInstance().changeResource(346, 1, -SocialPhotoScreen.showCost);
					DialogUtil.showMessage("提示", "分享成功！", null);
					screen.showingPhotoList = false; 
				}
			}
			else {
				screen.showingPhotoList = false;
				DialogUtil.showMessage("提示", "获取数据失败!，" + strData, null);
				// CityScene gets a chance to handle the error text, and its result is ignored.
				if ((CityScene.getInstance() != null) && (CityScene.getInstance().handleNetworkError(strData))); 
			}
		}
		catch (Exception localException) {
			// Any failure clears requestPending so the screen can send again.
			screen.showingPhotoList = false;
			localException.printStackTrace();
		}
	}
}
