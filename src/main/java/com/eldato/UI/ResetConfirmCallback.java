package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ResetConfirmCallback implements ResultCallback {
    final ResetCopyMapListener parent ;
    
    ResetConfirmCallback(ResetCopyMapListener resetCopyMapListener){
        this.parent = resetCopyMapListener;
    }
    
    /**
     * Any confirm result resets the elite copies of the panel's current cityId (806).
     */
    public void onResult(int result, String strData) {
        parent.parent .requestReset( parent.parent .cityId);
    }
}
