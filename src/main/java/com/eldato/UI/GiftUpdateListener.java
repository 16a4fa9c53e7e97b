/*
 * Listens for pulse events and, for type 851, parses the payload as a JSON object describing one
 * new gift. The gift is appended to the shared GameData gift array and, when the panel's list view
 * exists, a GiftEntryButton for it is added. The hasGift flag is then set, the owner's task icon
 * refreshed and a notice posted with the event time. Parse failures are only printed.
 */
package com.eldato.UI;

import org.json.JSONObject;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.PulseListener;

final class GiftUpdateListener implements PulseListener {
    final GiftBagPanel owner;

    GiftUpdateListener(GiftBagPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(int type, String data, boolean flag, long time) {
        DebugLog.logInfo("giftbagonline", data);
        try {
            if (type == 851) {
                DebugLog.logInfo("giftbagonline", "gifts = " + GameData.getInstance().gifts);
                DebugLog.logInfo("giftbagonline", "listview_giftbag = " + owner.giftList);
                if (GameData.getInstance().gifts != null) {
                    // append the new gift to the existing list
                    GiftInfo[] newGifts = new GiftInfo[1 + GameData.getInstance().gifts.length];
                    for (int j = 0; j < newGifts.length; j++) {
                        if (j < GameData.getInstance().gifts.length) {
                            newGifts[j] = GameData.getInstance().gifts[j];
                        } else {
                            newGifts[j] = new GiftInfo(new JSONObject(data));
                            if (owner.giftList != null)
                                owner.giftList.addChild(new GiftEntryButton(owner, owner.getContext(), newGifts[j]));
                        }
                    }
                    // The shared array is swapped only after the loop, so a parse failure in the
                    // loop leaves the stored gifts unchanged.
                    GameData.getInstance().gifts = newGifts;
                    GameData.getInstance().hasGift = true;
                } else {
                    GameData.getInstance().gifts = new GiftInfo[1];
                    GameData.getInstance().gifts[0] = new GiftInfo(new JSONObject(data));
                    if (owner.giftList != null)
                        owner.giftList.addChild(new GiftEntryButton(owner, owner.getContext(), GameData.getInstance().gifts[0]));
                    GameData.getInstance().hasGift = true;
                }
                // Both branches above set hasGift, so this block runs for every type 851 event
                // that gets this far without an exception.
                if (GameData.getInstance().hasGift) {
                    owner.updateTaskIcon();
                    NoticeCenter.getInstance().addNotice("奖励领取", "您有新的奖励可领取，快前往<0xff9afc00>活动大使</>处点击<0xff9afc00>“奖励领取”</>进行查收吧！", 0, time);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
