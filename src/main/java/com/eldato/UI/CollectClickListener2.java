/*
 * Sends a guild gather request through the screen, but only when more than 15 seconds have passed
 * since GuildActivityScreen.lastRefreshTime.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class CollectClickListener2 implements ClickListener {
    final GuildActivityScreen panel;

    CollectClickListener2(GuildActivityScreen panel1) {
        this.panel = panel1;
    }

    @Override
    public boolean handle(Widget view) {
        DebugLog.logVerbose("帮派活动", "召集");
        // The comparison is strict: at exactly 15000 ms the player still gets the please-wait
        // message instead of a request.
        if (System.currentTimeMillis() - GuildActivityScreen.lastRefreshTime > 15000) {
            this.panel.sendGatherMembers();
        } else {
            DialogUtil.showMessage("帮派互动", "召集令已经发出，请休息一下，稍候再发", null);
        }
        return true;
    }
}
