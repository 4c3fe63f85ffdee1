/*
 * Returns the MD5 digest of a string's bytes, in the platform default charset, as 32 lowercase hex
 * characters. It returns an empty string if MD5 is unavailable.
 */
package com.ralvinor.scale.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encryption {
    public static String doEncryption(String hashString) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(hashString.getBytes());

            byte[] bytes = messageDigest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<bytes.length; i++) {

                // Masking with 0xFF reads the byte as unsigned, and the padding keeps each byte
                // two characters wide; for example, 0x0A becomes "0a".
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() < 2) {
                    hex = "0" + hex;
                }

                hexString.append(hex);
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
