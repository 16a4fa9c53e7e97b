/*
 * Text helpers: print writes a line to standard output, and the append methods add text to a
 * buffer, appendLine followed by CR LF.
 */
package com.eldato.XianMo_OL;

public class TextLog {
   public static void print(String text) {
      System.out.println(text);
   }

   public static void appendTo(String text, StringBuffer buffer) {
      buffer.append(text);
   }

   public static void appendLine(String text, StringBuffer buffer) {
      buffer.append(text + "\r\n");
   }
}
