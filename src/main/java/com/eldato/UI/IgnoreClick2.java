/*
 * Summon screen click handler whose only effect is returning true, so the click counts as handled.
 */
package com.eldato.UI;

class IgnoreClick2 implements ClickListener
{
    final PartnerSummonScreen dialog;
    
    IgnoreClick2(final PartnerSummonScreen dialog) {
        super();
        this.dialog = dialog;
    }
    
    @Override
    public boolean handle(final Widget widget) {
        return true;
    }
}
