/*
 * Computes the MD5 of a string given at construction and returns it as lowercase hex. md5Hex keeps
 * only the low 8 bits of each char before hashing, so characters beyond U+00FF do not hash as
 * their code points.
 */
package com.eldato.XianMo_OL;

import java.security.MessageDigest;

public class Md5Hasher {
    private MessageDigest digest;
    private String text;

    public Md5Hasher(String text) {
        this.text = text;
        try {
            this.digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String md5Hex() {
        char[] chars = this.text.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = ((byte) chars[i]);
        }
        byte[] hash = this.digest.digest(bytes);
        StringBuffer hex = new StringBuffer();
        for (int j = 0; j < hash.length; j++) {
            int k = hash[j] & 0xFF;
            // Pads single-digit bytes so every byte gives two characters, e.g. 0x0A becomes "0a"
            // and the whole result is 32 characters.
            if (k < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(k));
        }
        return hex.toString();
    }
}
