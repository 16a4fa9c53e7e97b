package com.eldato.UI;

class OnTabTwoClick implements ClickListener {
    final AccountMenu menu;

    OnTabTwoClick(AccountMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean handle(Widget v) {
        menu.tabOne.setNormalBackground(menu.backgroundImage);
        menu.tabTwo.setNormalBackground(menu.selectedImage);
        if (menu.showingList) {
            menu.showingList = false;
            menu.queueTask();
        }
        return true;
    }
}
