/*
 * One selectable posting category: its display name plus its type id as text.
 */
package com.eldato.bbs;

final class BoardItem {
	
	final PostBBSView view;
	
	BoardItem(final PostBBSView view) {
		this.view = view;
	}
	
	String name;
	String typeId;
}
