/*
 * Handles the forge confirm button. It resets the pending index to 0, then runs the forge
 * eligibility check and the material check in order, showing a message for the first that fails.
 * Otherwise it sends the forge request, except in remain mode with a source equipment whose isTrue
 * holds, where it raises the foundry confirmation instead.
 */
package com.eldato.UI;

class ForgeConfirmListener implements ClickListener {
    final ForgeMenu screen;

    ForgeConfirmListener(ForgeMenu screen) {
        this.screen = screen;
    }

    @Override
    public boolean handle(Widget view) {
        screen.pendingIndex = 0;
        // The source equipment's position is passed as sendForgeRequest's first argument.
        int levelCost = screen.sourceEquip.getPosition();
        if (!screen.canForge(screen.sourceEquip, screen.newEquip, screen.role, screen.pendingIndex)) {
            DialogUtil.showMessage("\u63d0\u793a", ForgeMenu.errorMessage, null);
        } else if (screen.materialShortageMessage(screen.materials, screen.newEquip) != null) {
            DialogUtil.showMessage("\u63d0\u793a", screen.materialShortageMessage(screen.materials, screen.newEquip), null);
        } else if (screen.remainMode) {
            if (screen.sourceEquip.isTrue()) {
                screen.showFoundryConfirm = true;
                screen.menuBackground = null;
            } else {
                screen.sendForgeRequest(levelCost, screen.pendingIndex, screen.role, 0);
            }
        } else {
            screen.sendForgeRequest(levelCost, screen.pendingIndex, screen.role, 0);
        }
        return true;
    }
}
