package com.eldato.UI;

class OnTabOneClick implements ClickListener {
    final AccountMenu menu;

    OnTabOneClick(AccountMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean handle(Widget v) {
        menu.tabOne.setNormalBackground(menu.selectedImage);
        menu.tabTwo.setNormalBackground(menu.backgroundImage);
        if (!menu.showingList) {
            menu.showingList = true;
            menu.queueTask();
        }
        return true;
    }
}
