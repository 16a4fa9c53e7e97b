/*
 * Click handler that closes the summon screen it was built with and reports the click as consumed.
 */
package com.eldato.UI;

class CloseClick implements ClickListener
{
    final PartnerSummonScreen dialog;
    
    CloseClick(final PartnerSummonScreen dialog) {
        super();
        this.dialog = dialog;
    }
    
    @Override
    public boolean handle(final Widget widget) {
        this.dialog.close();
        return true;
    }
}
