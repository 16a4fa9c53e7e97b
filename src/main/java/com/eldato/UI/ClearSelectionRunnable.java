/*
 * When run, it clears the elite copy panel's background and panelBg references by setting both to
 * null.
 */
package com.eldato.UI;

class ClearSelectionRunnable implements Runnable {
    final EliteCopyPanel parent;

    ClearSelectionRunnable(EliteCopyPanel eliteCopyPanel) {
        this.parent = eliteCopyPanel;
    }

    public void run() {
        parent.background = null;
        parent.panelBg = null;
    }
}
