/*
 * Produces MD5 digests as hex text: md5Text hashes a string's bytes, md5 digests raw bytes, and
 * both pass the 16-byte digest to toHex.
 */
package com.quaneto.tools.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UrlUtils {

    public static String md5Text(String value, Boolean isUpper) {
        return md5(value.getBytes(), isUpper);
    }

    public static String toHex(byte[] data, Boolean isUpper)
    {
        StringBuilder sb = new StringBuilder();
        for (byte bt : data) {
            // Masking with 0xFF maps a negative byte into 0..255: byte -1 gives "ff", and byte 10
            // gives "a", which is padded below to "0a".
            String hex = Integer.toHexString(bt & 0xFF);
            if (hex.length() == 1)
                hex = "0" + hex;
            if (isUpper)
                sb.append(hex.toUpperCase());
            else
                sb.append(hex);
        }
        return sb.toString();
    }

    public static String md5(byte[] data, Boolean isUpper) {
        try
        {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(data);
            return toHex(mdTemp.digest(), isUpper);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers then get an empty string.
        return "";
    }
}
