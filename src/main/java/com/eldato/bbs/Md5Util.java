/*
 * Turns a string into the 32-character lowercase hex form of its MD5 digest.
 */
package com.eldato.bbs;

import java.security.MessageDigest;

/**
 *
 * 类说明：封装了Md5加密。
 *
 */
public class Md5Util {
    
    /**
     * 说明：返回字符串MD5摘要的小写十六进制形式，出错时返回null。
     */
    public static String md5Hex(String input) {
        // getBytes uses the platform default charset, so the same text can hash differently where
        // that default differs.
        byte[] bytes = input.getBytes();
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] disgest = md.digest();
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = disgest[i];
                // The & 0xf drops sign extension. Byte 0xA5 is int -91, >>> 4 leaves 0x0FFFFFFA,
                // and masking gives 0xA, so the pair is "a5".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            resultString = new String(str);
        } catch (Exception e) {
        }
        return resultString;
    }
}
