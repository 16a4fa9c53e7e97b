/*
 * Handles the server's reply to a gift-claim request. On a zero code it applies the returned JSON
 * reward array, shows a success dialog and tells the owning panel to consume the gift; on any
 * other code it shows the reply text as the message.
 */
package com.eldato.UI;

import org.json.JSONArray;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.TextDataListener;

final class GiftClaimListener2 implements TextDataListener {
    final GiftBagPanel owner;

    GiftClaimListener2(GiftBagPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onText(int action, int code, String data) {
        DebugLog.logInfo("giftbagonline + ", data);

        try {
            if (code == 0) {
                // Only actions 2902 and 513 are acted on; any other action with code 0 shows
                // nothing and just falls through to clear pending.
                if (action == 2902) {
                    // The reward array is passed together with the owner's currently selected gift
                    // and the action number, so the selection must still point at the claimed gift
                    // when the reply arrives.
                    owner.grantRewards(owner.selectedGift, action, new JSONArray(data));
                    DialogUtil.showMessage("", "领取成功", null);
                    owner.consumeGift();
                    owner.pending = false;
                } else if (action == 513) {
                    GoodsItem.updateGoods(513, 1, new JSONArray(data));
                    DialogUtil.showMessage("领取礼包", "恭喜您领取礼包成功，请到背包查看", null);
                    owner.consumeGift();
                    owner.pending = false;
                }
            } else {
                // a non-zero code carries the error text
                DialogUtil.showMessage("", data, null);
            }
            owner.pending = false;
        } catch (Exception e) {
            // The flag is also cleared when parsing the reply as a JSON array fails, in which case
            // no dialog is shown and no gift is consumed.
            owner.pending = false;
            e.printStackTrace();
        }
    }
}
