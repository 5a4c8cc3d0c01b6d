/*
 * Hashes bytes with MD5 and renders the 16-byte digest as 32 lowercase hex digits.
 */
package org.peltevia.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    public static String md5Hex(byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(data);

            return toHex(messageDigest.digest(), "");
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static String toHex(byte[] digest, String seperator) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < digest.length; index++) {
            byte b = digest[index];
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff". Single digits get a leading zero, so 0x0A becomes "0a".
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                builder.append('0');
            }

            // The separator follows every byte, including the last; md5Hex passes an empty one.
            builder.append(hex).append(seperator);
        }

        return builder.toString();
    }

}
