/*
 * Records the chosen posting category: the selected position indexes boardItems, and that item's
 * typeId is stored on the view.
 */
package com.eldato.bbs;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
	
	final PostMessageHandler handler;
	
	SpinnerSelectListener(final PostMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		
		// Selections made while a post is being sent are ignored, so typeId stays as it was.
		if (handler.view.posting) {
			return;
		}
		
		if (handler.view.boardItems == null || handler.view.boardItems.size() <= position) {
			return;
		}
		
		handler.view.typeId = ((BoardItem) handler.view.boardItems.get(position)).typeId;
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}
}
