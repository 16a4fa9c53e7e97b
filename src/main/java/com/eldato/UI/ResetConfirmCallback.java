package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ResetConfirmCallback implements ResultCallback {
    final ResetCopyMapListener parent ;
    
    ResetConfirmCallback(ResetCopyMapListener resetCopyMapListener){
        this.parent = resetCopyMapListener;
    }
    
    /**
     * Any confirm result asks for the copy list of the panel's current cityId.
     */
    public void onResult(int result, String strData) {
        parent.parent .requestEliteCopyList( parent.parent .cityId);
    }
}
