/*
 * Callback type with one method that takes an int code, a message, a flag and a long argument.
 */
package com.eldato.XianMo_OL;

public interface PulseListener {
	public void onEvent(int op, String msg, boolean act, long param);
}
