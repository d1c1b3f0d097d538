/*
 * Turns a string into the hex text of its message digest; an unknown algorithm name becomes an
 * unchecked IllegalArgumentException that carries the name.
 */
package com.pelratro.ddzzs.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * The digest of the text's UTF-8 bytes as lowercase hex, by the algorithm's name ("sha1").
     */
    public static String hash(String text, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits and a negative byte is printed
                // unsigned, so (byte) -1 gives "ff" and a 20-byte SHA-1 gives 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(algorithm, e);
        }
    }
}
