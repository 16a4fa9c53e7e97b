package com.eldato.UI;

class CloseClickListener4 implements ActionListener {
    final EliteCopyPanel parent;

    CloseClickListener4(EliteCopyPanel parent) {
        this.parent = parent;
    }

    /**
     * Closes the owning panel and always consumes the click.
     */
    public boolean handle(GLView view) {
        parent.close();
        return true;
    }
}
