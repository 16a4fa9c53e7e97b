/*
 * Selects tab two's image and deselects tab one, queueing a refresh only when the menu was showing
 * tab one's list.
 */
package com.eldato.UI;

class OnTabTwoClick implements ClickListener {
    final AccountMenu menu;

    OnTabTwoClick(AccountMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean handle(Widget v) {
        menu.tabOne.setImage(menu.backgroundImage);
        menu.tabTwo.setImage(menu.selectedImage);
        if (menu.showingList) {
            menu.showingList = false;
            menu.queueTask();
        }
        return true;
    }
}
