/*
 * Closes the owning HeroMenu and always reports the click as handled.
 */
package com.eldato.UI;

class CloseHandler implements ClickListener {
    final HeroMenu owner;

    CloseHandler(HeroMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget w) {
        owner.close();
        return true;
    }
}
