package com.eldato.UI;

// ActionListener：关闭面板
class RefineCloseListener implements ActionListener {
    final RefineDialog owner;

    RefineCloseListener(RefineDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public boolean handle(GLView view) {
        owner.close();
        return true;
    }
}
