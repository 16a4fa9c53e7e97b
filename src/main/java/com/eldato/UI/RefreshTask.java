/*
 * Queued by AccountMenu.queueTask, it releases the menu's texture group, drops two cached sprites
 * and flags the list for rebuilding.
 */
package com.eldato.UI;

class RefreshTask implements Runnable {
    final AccountMenu menu;

    RefreshTask(AccountMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        com.eldato.graphics.GlDrawer.releaseGroup(menu.getScreenId());
        menu.listSprite = null;
        menu.tipSprite = null;
        menu.needsRebuild = true;
    }
}
