/*
 * Confirm callback for the gold-hammer inheritance dialog. It sends currentRole, inheritCandidate
 * and inheritType from HeroMenu, reached through owner.owner, and ignores i and s.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

// Gold hammer inheritance requires confirmation callback
class InheritConfirmCallback implements ResultCallback {
    final InheritClickHandler owner;

    InheritConfirmCallback(InheritClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int i, String s) {
        owner.owner.sendInherit(owner.owner.currentRole.getRoleId(), owner.owner.inheritCandidate.getRoleId(), owner.owner.inheritType);
    }
}
