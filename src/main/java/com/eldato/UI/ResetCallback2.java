/*
 * Result callback that, whatever the result code, advances the panel's sweep with tickWipe and
 * then clears canWipe.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ResetCallback2 implements ResultCallback {
    	final WipeCopyPanel panel;
    	ResetCallback2(WipeCopyPanel panel){
    		this.panel=panel;
    	}
	    	@Override
	        public void onResult(int result, String info){
	           panel.tickWipe();
	           panel.canWipe = false;
	        }
}
