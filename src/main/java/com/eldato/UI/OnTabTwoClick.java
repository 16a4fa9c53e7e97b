package com.eldato.UI;

class OnTabTwoClick implements ActionListener {
    final AccountMenu menu;

    OnTabTwoClick(AccountMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean handle(GLView v) {
        menu.tabOne.setNormalBackground(menu.backgroundImage);
        menu.tabTwo.setNormalBackground(menu.selectedImage);
        if (menu.showingList) {
            menu.showingList = false;
            menu.queueTask();
        }
        return true;
    }
}
