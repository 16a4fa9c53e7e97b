/*
 * Click handler tied to the summon screen that consumes the click without doing anything else.
 */
package com.eldato.UI;

class IgnoreClick3 implements ClickListener
{
    final PartnerSummonScreen dialog;
    
    IgnoreClick3(final PartnerSummonScreen dialog) {
        super();
        this.dialog = dialog;
    }
    
    @Override
    public boolean handle(final Widget widget) {
        return true;
    }
}
