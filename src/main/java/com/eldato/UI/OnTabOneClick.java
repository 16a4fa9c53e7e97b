package com.eldato.UI;

class OnTabOneClick implements ActionListener {
    final AccountMenu menu;

    OnTabOneClick(AccountMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean handle(GLView v) {
        menu.tabOne.setNormalBackground(menu.selectedImage);
        menu.tabTwo.setNormalBackground(menu.backgroundImage);
        if (!menu.showingList) {
            menu.showingList = true;
            menu.queueTask();
        }
        return true;
    }
}
