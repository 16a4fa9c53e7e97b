/*
 * Packs 16-bit audio samples into one byte each, after a leading marker byte, and expands them
 * back; only each sample's high byte survives the round trip.
 */
package com.eldato.util;

public class AudioDecoder {
  // 首字节为格式标记，其后每个采样只保留高8位
  public static byte[] encode(short[] samples){
    if(samples == null) return null;
    byte[] bytes = new byte[samples.length + 1];
    bytes[0] = 1;
    // For example, 0x1234 is stored as 0x12 and decodes as 0x1200.
    for(int i=0; i<samples.length; i++)
      bytes[(i+1)] = (byte)(0xFF & samples[i] >> 8);
    
    return bytes;
  }
  
  public static short[] decode(byte[] bytes){
    if(bytes == null) return null;
    if (bytes[0] != 1) return null;
    
    short[] samples = new short[bytes.length - 1];
    for (int i = 1; i < bytes.length; i++)
    	samples[(i - 1)] = (short)(bytes[i] << 8);
    
    return samples;
  }
}
