package com.eldato.UI;

class UpdateClickListener implements ClickListener {
    	final WipeCopyPanel panel;
    	UpdateClickListener(WipeCopyPanel panel){
    		this.panel=panel;
    	}
    	@Override
    	public boolean handle(Widget sender){
    		// This cancels the current wipe, and returning true consumes the click.
    		panel.cancelWipe();
    		return true;
    	}
    };
