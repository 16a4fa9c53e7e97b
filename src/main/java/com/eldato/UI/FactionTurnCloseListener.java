/*
 * Forwards a click on the view's back button to FactionTurnView.close and reports the click as
 * handled.
 */
package com.eldato.UI;

class FactionTurnCloseListener implements ClickListener {

    final FactionTurnView owner;

    FactionTurnCloseListener(final FactionTurnView owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(final Widget button) {
        owner.close();
        return true;
    }

}
