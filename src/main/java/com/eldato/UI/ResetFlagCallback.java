/*
 * Result callback that ignores result and info and clears the panel's wiping and canWipe flags.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ResetFlagCallback implements ResultCallback {
    	final WipeCopyPanel panel;
    	ResetFlagCallback(WipeCopyPanel panel){
    		this.panel=panel;
    	}
    	@Override
        public void onResult(int result, String info){
	    	panel.wiping = false;
	    	panel.canWipe = false;
        }
    }
