package com.up.ads.internal.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Hasher {

    /**
     * Lower-case hex MD5 of the UTF-8 text; "" for null.
     */
    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps each byte in 0–255, so -1 prints as "ff"; the result is 32 hex
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure gives "", the same as null input.
            return "";
        }
    }
}
