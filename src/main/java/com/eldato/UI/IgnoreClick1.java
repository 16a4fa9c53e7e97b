/*
 * Click handler for the summon screen that only reports the click as consumed and takes no other
 * action.
 */
package com.eldato.UI;

class IgnoreClick1 implements ClickListener
{
    final PartnerSummonScreen dialog;
    
    IgnoreClick1(final PartnerSummonScreen dialog) {
        super();
        this.dialog = dialog;
    }
    
    @Override
    public boolean handle(final Widget widget) {
        return true;
    }
}
