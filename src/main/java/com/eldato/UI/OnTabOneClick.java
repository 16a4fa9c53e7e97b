/*
 * Selects tab one's image and deselects tab two, queueing a refresh only when the menu was showing
 * tab two's list.
 */
package com.eldato.UI;

class OnTabOneClick implements ClickListener {
    final AccountMenu menu;

    OnTabOneClick(AccountMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean handle(Widget v) {
        menu.tabOne.setImage(menu.selectedImage);
        menu.tabTwo.setImage(menu.backgroundImage);
        if (!menu.showingList) {
            menu.showingList = true;
            menu.queueTask();
        }
        return true;
    }
}
