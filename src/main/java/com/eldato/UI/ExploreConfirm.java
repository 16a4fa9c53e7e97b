/*
 * Confirmation callback that starts exploring owner.mapId at the chosen index. It charges
 * getExploreCost only when pendingCopyNum plus index exceeds freeCount; for example, 2 + 1 against
 * 3 costs 0.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ExploreConfirm implements ResultCallback {

    final ExplorePanel owner;
    private final int index;

    ExploreConfirm(ExplorePanel ep, int i) {
        owner = ep;
        index = i;
    }

    @Override
    public void onResult(int result, String resultString) {
        // rounds beyond the free count cost extra
        int cost = ((GameData2.pendingCopyNum + index) <= owner.freeCount) ? 0 : owner.getExploreCost();
        owner.game.sendStartExplore(owner.self, owner.mapId, index, cost);
    }
}
