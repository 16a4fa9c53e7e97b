/*
 * Single-method callback that receives an integer result code and a message string.
 */
package com.eldato.XianMo_OL;

public interface ResultCallback {
	public void onResult(int code, String message);
}
