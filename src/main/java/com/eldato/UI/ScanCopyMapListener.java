/*
 * Stores the sweepable copies in pendingCopies. A null result shows a message, while any array,
 * even an empty one, opens the select panel and hides this panel.
 */
package com.eldato.UI;

class ScanCopyMapListener implements ClickListener {
    final EliteCopyPanel parent;

    ScanCopyMapListener(EliteCopyPanel eliteCopyPanel) {
        this.parent = eliteCopyPanel;
    }

    public boolean handle(Widget view) {
        parent.pendingCopies =  parent.getSweepableCopies();
        if (parent.pendingCopies == null) {
            DialogUtil.showMessage("\u63d0\u793a", "\u6ca1\u6709\u53ef\u626b\u8361\u7684\u7cbe\u82f1\u526f\u672c", null);
        } else {
            FunctionMenu.getInstance().openSelectPanel( parent.pendingCopies, false, 0);
             parent.setVisible(false);
        }
        return true;
    }
}
