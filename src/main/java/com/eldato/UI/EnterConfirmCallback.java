/*
 * Confirm callback for entering a copy already done today; it ignores the result and enters
 * whichever selectedCopy the panel holds when the dialog returns.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class EnterConfirmCallback implements ResultCallback {
    final EnterCopyMapListener parent ;
    
    EnterConfirmCallback(EnterCopyMapListener enterCopyMapListener){
        this.parent = enterCopyMapListener;
    }
    
    public void onResult(int id, String value) {
        parent.parent .enterCopy( parent.parent .selectedCopy);
    }
}
