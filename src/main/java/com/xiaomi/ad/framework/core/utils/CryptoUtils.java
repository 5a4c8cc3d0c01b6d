package com.xiaomi.ad.framework.core.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Digests for device ids and preference keys, and stack traces as text.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /** SHA-1 of the text as lower-case hex, so a device id never leaves the device in clear. */
    public static String hash(String text) {
        return digest("SHA-1", text);
    }

    /** MD5 of the text as lower-case hex: a short key of fixed length for any name. */
    public static String hashForKey(String text) {
        return digest("MD5", text);
    }

    public static String throwableToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    private static String digest(String algorithm, String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
