/*
 * Runnable posted by TimedActionListener. It frees resource and texture groups 11 and 22, closes
 * any open help menu, and hides and pauses the function menu. It then stores its mode as the
 * owning city scene's battleOverCode, raises busyFlag and clears factionMapFlag.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;
import com.eldato.UI.HelpMenuView;
import com.eldato.graphics.ResourcePool;

class TimedActionTask implements Runnable {
    private final byte mode;
    final TimedActionListener owner;

    TimedActionTask(TimedActionListener listener, byte type) {
        this.owner = listener;
        this.mode = type;
    }

    @Override
    public void run() {
        ResourcePool.clearGroup(11);
        ResourcePool.clearGroup(22);
        ResourcePool.clearTextureGroup(11);
        ResourcePool.clearTextureGroup(22);
        if (HelpMenuView.getInstance() != null) {
            HelpMenuView.getInstance().close();
        }

        FunctionMenu.getInstance().setModeHidden();
        FunctionMenu.getInstance().paused = true;
        this.owner.owner.battleOverCode = this.mode;
        this.owner.owner.busyFlag = true;
        this.owner.owner.factionMapFlag = false;
    }
}
