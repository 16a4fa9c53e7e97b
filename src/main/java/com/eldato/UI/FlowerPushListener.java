/*
 * Handles server pushes for the flower feature, keyed by act. Act 405 is a flower gift: the
 * comma-separated data carries the sender name in field 1 and a 1-based index into
 * SocialPhotoScreen.confTable in field 2, and column 1 of that row gives the flower count. A
 * notice is posted and, when online, the flower totals and the owner's photo list are updated. Act
 * 406 is a weekly rank award looked up in flowerAwardTable. Acts 404 and 407, and any other act,
 * are only logged.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.PulseListener;
import com.eldato.util.Tools;

class FlowerPushListener implements PulseListener {

	final SocialPhotoScreen owner;

	FlowerPushListener(SocialPhotoScreen ss) {
		owner = ss;
	}

	@Override
	public void onEvent(int act, String strData, boolean isOnline,
			long timeStamp) {
		int count = 0;

		String logInfo;
		DebugLog.print(SocialPhotoScreen.logTag
				+ "00000000000strData0000000"
				+ strData);
		logInfo = SocialPhotoScreen.logTag + "推送监听act=" + act + ",online="
				+ isOnline + ",strData=" + strData;
		DebugLog.logVerbose("推送", logInfo);
		if (act == 404 || act == 407) {
			// these pushes are ignored here
		} else if (act == 405) {
			int money = 0;

			DebugLog.print(SocialPhotoScreen.logTag + "送花推送开始");

			// Fewer than three fields means the push is only logged and dropped.
			String[] str_arr = Tools.split2(strData, ",");
			if (str_arr == null || str_arr.length < 3) {
				DebugLog.print(SocialPhotoScreen.logTag + "送鲜花推送为空str_arr==null");
			} else {
				int power = Tools.parseInt(str_arr[2]);
				String name = str_arr[1];
				// The index is 1-based, so power 3 reads row 2. An out-of-range power or a null
				// table leaves money at 0 and posts no notice.
				if (SocialPhotoScreen.confTable != null && power >= 1
						&& power <= SocialPhotoScreen.confTable.length) {
					money = Tools
							.parseInt(SocialPhotoScreen.confTable[power - 1][1]);
				}
				if (SocialPhotoScreen.confTable != null && power >= 1
						&& power <= SocialPhotoScreen.confTable.length) {

					String msg = "<0xff9afc00>"
							+ name + "</>送了你"
							+ money + "朵鲜花！";
						NoticeCenter.getInstance().addNotice("送花通知", msg, 43, timeStamp);
				}
				// Only online pushes change the stored totals; offline ones still post the notice.
				if (isOnline == true) {
					GameData.getInstance().totalFlower += money;

				}
				// The flower log is rebuilt through owner.appendLimited, albumCount grows by the
				// gift, and the cached texture is released.
				if (owner.myPhotoList != null && isOnline == true) {
					DebugLog.print(SocialPhotoScreen.logTag + "在线");
					String flower_str = name + "送鲜花" + money + "朵";
					owner.myPhotoList
							.setFlowerLog(owner.appendLimited(
									owner.myPhotoList
											.getFlowerLog(), flower_str));
					owner.myPhotoList.albumCount += money;
					owner.myPhotoList.releaseTexture();
				} else {
					if (owner.myPhotoList == null) {
						DebugLog.print(SocialPhotoScreen.logTag
								+ "photoList_myPhoto == null");
					}
					if (!isOnline) {
						DebugLog.print(SocialPhotoScreen.logTag + "不在在线");
					}
				}

				DebugLog.print(SocialPhotoScreen.logTag + "送花推送结束");
			}
		} else if (act == 406) {
			int rankIndex = Tools.parseInt(strData);
			// The last row of flowerAwardTable acts as a floor: any rank at or above its column 0
			// gets its column 1 reward, so a last row of {10, 50} gives rank 12 a reward of 50.
			// Other ranks need an exact match among the earlier rows. No match, or a null table,
			// leaves count at 0 and still posts the notice.
			if (SocialPhotoScreen.flowerAwardTable != null && rankIndex >= SocialPhotoScreen.flowerAwardTable[SocialPhotoScreen.flowerAwardTable.length - 1][0]) {
				if (isOnline == true) {
				GameData.getInstance().addMoney(act,
						2,
								SocialPhotoScreen.flowerAwardTable[SocialPhotoScreen.flowerAwardTable.length - 1][1]);
				}
				count = SocialPhotoScreen.flowerAwardTable[SocialPhotoScreen.flowerAwardTable.length - 1][1];
			} else {
				for (int i = 0; SocialPhotoScreen.flowerAwardTable != null && i < SocialPhotoScreen.flowerAwardTable.length - 1; i++) {
					if (rankIndex == SocialPhotoScreen.flowerAwardTable[i][0]) {
						if (isOnline == true) {
							GameData.getInstance().addMoney(act,
									2, SocialPhotoScreen.flowerAwardTable[i][1]);
						}
						count = SocialPhotoScreen.flowerAwardTable[i][1];
						break;

					}
				}
			}
			String str = "恭喜本周鲜花榜荣获:第</>  <0xffffff00>"
					+ rankIndex
					+ "</>名！获得</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>"
					+ count + "</>";
				NoticeCenter.getInstance().addNotice("鲜花榜奖励", str, 43, timeStamp);
		}
	}

}
