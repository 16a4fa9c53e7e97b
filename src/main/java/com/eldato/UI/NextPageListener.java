/*
 * Scroll handler for the challenge pager: it calls setButtonsVisible(true) on the page being left,
 * advances currentPage by one, updates the page dots and clears swipeInProgress.
 */
package com.eldato.UI;

class NextPageListener implements ScrollListener {
    final RewardPanel panel;

    NextPageListener(RewardPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onScroll(ItemList list, int direction) {
        ((RewardPanelView) panel.challengePager.getChildren().get(panel.currentPage)).setButtonsVisible(true);
        RewardPanel rewardPanel = panel;
        rewardPanel.currentPage = rewardPanel.currentPage + 1;
        panel.updateDots(panel.currentPage);
        panel.swipeInProgress = false;
    }
}
