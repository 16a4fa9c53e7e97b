/*
 * Click listener that copies the auto-fight checkbox state into the owning page's autoFight flag,
 * and always reports the click as handled.
 */
package com.eldato.UI;

class AutoFlagHandler implements ClickListener {
    final BossBattlePage owner;

    AutoFlagHandler(BossBattlePage bossBattlePage) {
        owner = bossBattlePage;
    }

    @Override
    public boolean handle(Widget widget) {
        if (owner.autoFightOption.isChecked()) {
            owner.autoFight = true;
        } else {
            owner.autoFight = false;
        }
        return true;
    }
}
