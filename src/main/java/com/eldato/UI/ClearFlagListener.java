/*
 * Click handler that hides the refresh panel by clearing showRefreshPanel, which
 * SelectClickListener sets.
 */
package com.eldato.UI;

class ClearFlagListener implements ClickListener {
    final SecretShop owner;

    ClearFlagListener(SecretShop owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget sender) {
        owner.showRefreshPanel = false;
        return true;
    }
}
