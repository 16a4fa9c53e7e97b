package com.eldato.XianMo_OL;

import java.security.MessageDigest;

/**
 * Computes the lowercase hex MD5 of the text given to the constructor.
 */
public class Md5Hasher {
    private MessageDigest digest;
    private String text;

    public Md5Hasher(String paramString) {
        this.text = paramString;
        try {
            this.digest = MessageDigest.getInstance("MD5");
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public String md5Hex() {
        char[] arrayOfChar = this.text.toCharArray();
        byte[] arrayOfByte1 = new byte[arrayOfChar.length];
        for (int i = 0; i < arrayOfChar.length; i++) {
            // Each char keeps only its low 8 bits, so characters above U+00FF lose their high byte
            // before hashing.
            arrayOfByte1[i] = ((byte) arrayOfChar[i]);
        }
        byte[] arrayOfByte2 = this.digest.digest(arrayOfByte1);
        StringBuffer localStringBuffer = new StringBuffer();
        for (int j = 0; j < arrayOfByte2.length; j++) {
            int k = arrayOfByte2[j] & 0xFF;
            // Pads single-digit bytes, so 0x0a becomes "0a" and the result is always 32
            // characters.
            if (k < 16) {
                localStringBuffer.append("0");
            }
            localStringBuffer.append(Integer.toHexString(k));
        }
        return localStringBuffer.toString();
    }
}
