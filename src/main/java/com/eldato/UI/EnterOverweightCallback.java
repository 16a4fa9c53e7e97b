/*
 * Confirm callback for entering with no free bag slots; it ignores the result and enters whichever
 * selectedCopy the panel holds when the dialog returns.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class EnterOverweightCallback implements ResultCallback {
    final EnterCopyMapListener parent ;
    
    EnterOverweightCallback(EnterCopyMapListener enterCopyMapListener){
        this.parent = enterCopyMapListener;
    }
    public void onResult(int id, String value) {
        parent.parent .enterCopy( parent.parent .selectedCopy);
    }
}
