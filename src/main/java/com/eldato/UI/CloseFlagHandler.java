/*
 * Hides HeroMenu's suit panel by clearing showSuitPanel and always consumes the click.
 */
package com.eldato.UI;

class CloseFlagHandler implements ClickListener {
    final HeroMenu owner;

    CloseFlagHandler(HeroMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget w) {
        owner.showSuitPanel = false;
        return true;
    }
}
