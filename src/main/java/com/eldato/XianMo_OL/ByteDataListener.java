/*
 * Receives byte payloads tagged by type and code, plus text callbacks.
 */
package com.eldato.XianMo_OL;

public interface ByteDataListener extends TextDataListener {
   void onData(int type, int code, byte[] data);
}
