package com.eldato.UI;

class ResetFlagListener2 implements ActionListener {
    final EliteCopyPanel parent;

    ResetFlagListener2(EliteCopyPanel eliteCopyPanel) {
        this.parent = eliteCopyPanel;
    }

    /**
     * Only clears cityPickerOpen. The click is always consumed.
     */
    public boolean handle(GLView view) {
        parent.cityPickerOpen = false;
        return true;
    }
}
