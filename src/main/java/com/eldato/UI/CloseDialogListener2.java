/*
 * Click handler that closes the shared WipeCopyPanel.instance, not its stored panel, and reports
 * the click handled.
 */
package com.eldato.UI;

class CloseDialogListener2 implements ClickListener {
    	final WipeCopyPanel panel;
    	CloseDialogListener2(WipeCopyPanel panel){
    		this.panel=panel;
    	}
    	@Override
    	public boolean handle(Widget sender){
    		WipeCopyPanel.instance.close();
    		return true;
    	}
}
