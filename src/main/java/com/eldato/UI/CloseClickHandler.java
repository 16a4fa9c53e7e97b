/*
 * Click handler that ends a running battle early: it force-ends the battle field, then passes the
 * current damage count to the page's net listener; nothing happens if no battle field exists.
 */
package com.eldato.UI;

class CloseClickHandler implements ClickListener {
    final BossBattlePage owner;

    CloseClickHandler(BossBattlePage bossBattlePage) {
        owner = bossBattlePage;
    }

    @Override
    public boolean handle(Widget owner2) {
        if (owner.battleField != null) {
            owner.battleField.forceEnd();
            owner.netListener.onResult(owner.damageCount, "");
        }
        return true;
    }
}
