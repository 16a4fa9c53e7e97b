package com.eldato.UI;

class OnCloseClick implements ActionListener {
    final AccountMenu menu;

    OnCloseClick(AccountMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean handle(GLView v) {
        menu.close();
        return true;
    }
}
