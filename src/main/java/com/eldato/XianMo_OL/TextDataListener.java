/*
 * Receives text messages tagged by an integer type and code.
 */
package com.eldato.XianMo_OL;

public interface TextDataListener {
   void onText(int type, int code, String text);
}
