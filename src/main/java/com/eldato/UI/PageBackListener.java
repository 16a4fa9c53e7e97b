/*
 * When a scroll finishes, shows the buttons on the page being left, moves currentPage back by one,
 * refreshes the page dots and clears swipeInProgress.
 */
package com.eldato.UI;

class PageBackListener implements ScrollListener {
    final RewardPanel owner;

    PageBackListener(RewardPanel rewardPanel) {
        owner = rewardPanel;
    }

    @Override
    public void onScroll(ItemList sender, int page) {
        ((RewardPanelView) owner.challengePager.getChildren().get(owner.currentPage))
                .setButtonsVisible(true);
        // The decrement comes after the buttons are shown, so the view at the old index is the one
        // affected.
        owner.currentPage--;
        owner.updateDots(owner.currentPage);
        owner.swipeInProgress = false;
    }
}
