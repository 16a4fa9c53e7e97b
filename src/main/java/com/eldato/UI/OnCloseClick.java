/*
 * Click listener that closes its AccountMenu and reports the click as handled.
 */
package com.eldato.UI;

class OnCloseClick implements ClickListener {
    final AccountMenu menu;

    OnCloseClick(AccountMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean handle(Widget v) {
        menu.close();
        return true;
    }
}
