/*
 * Plain holder of event fields with package access and no behaviour.
 */
package com.eldato.XianMo_OL;

public final class EscortEventData {
	String text;
	String[][] options;
	short talkerId;
	short[] itemIds;
	Partner2 role;
	boolean visible;
	boolean enabled;
	byte gender;
	boolean repeatable;
	String script;
	
}
