/*
 * Converts between byte arrays and Base64 text using the standard 64-character alphabet with '='
 * padding. encode packs each three input bytes into a 24-bit word and emits four 6-bit characters,
 * handles a one- or two-byte tail with padding, and adds a space after every 15 groups. decode
 * runs decodeToStream into a byte stream, which skips such blanks between groups and turns each
 * four-character group back into up to three bytes via decodeChar.
 */
package org.peltevia.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base642 {
    private static final char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                    .toCharArray();

    public static String encode(byte[] value) {
        int b;
        int asize = value.length;
        StringBuffer at = new StringBuffer((asize * 3) / 2);
        int index = 0;
        int end = asize - 3;
        int i = 0;
        int word;
        while (index <= end) {
            // The first byte fills the top 8 bits of the 24-bit word. For example, bytes 0x4D 0x61
            // 0x6E form 0x4D616E, which splits into 19, 22, 5 and 46 and encodes as "TWFu".
            word = ((value[index] & 0xff) << 16)
                    | ((value[index + 1] & 0xff) << 8)
                    | (value[index + 2] & 0xff);

            at.append(alphabet[(word >> 18) & 0x3f]);
            at.append(alphabet[(word >> 12) & 0x3f]);
            at.append(alphabet[(word >> 6) & 0x3f]);
            at.append(alphabet[word & 0x3f]);
            index += 3;

            // a space after every 15 groups
            if (i++ >= 14) {
                i = 0;
                at.append(" ");
            }
        }

        // Exactly two bytes are left over. For example, with asize 5 the loop stops at index 3,
        // and 3 == 5 - 2. The third character carries the low 4 bits of the second byte shifted
        // up, and one '=' pads the group. An empty array matches neither branch and yields an
        // empty string.
        if (index == 0 + asize - 2) {
            b = (value[index] & 0xff) << 16;
            b = b | ((value[index + 1]) & 0xff) << 8;

            at.append(alphabet[(b >> 18) & 0x3f]);
            at.append(alphabet[(b >> 12) & 0x3f]);
            at.append(alphabet[(b >> 6) & 0x3f]);
            at.append("=");
        } else if (index == 0 + asize - 1) {
            b = (value[index] & 0xff) << 16;

            at.append(alphabet[(b >> 18) & 0x3f]);
            at.append(alphabet[(b >> 12) & 0x3f]);
            at.append("==");
        }

        return at.toString();
    }

    public static byte[] decode(String data) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            decodeToStream(data, bs);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] decodedBytes = bs.toByteArray();
        try {
            bs.close();
        } catch (IOException e) {
            System.err.println("Error while decoding BASE64: " + e.toString());
        }
        return decodedBytes;
    }

    private static void decodeToStream(String data, OutputStream bs)
            throws IOException {
        int sbiCrop;
        int sbiDecode;

        // A null string counts as empty, so decode returns an empty array.
        int end = data == null ? 0 : data.length();

        int i = 0;
        while (true) {
            // Characters at or below space, including the spaces that encode inserts, are skipped
            // only between groups. Inside a group they reach decodeChar and throw.
            while (i < end && data.charAt(i) <= ' ') {
                i++;
            }
            if (i == end) {
                break;
            }

            // Each group needs four characters, so a shorter trailing group makes charAt throw.
            // '=' decodes as 0; for example, "TQ==" gives 19<<18 + 16<<12 = 0x4D0000, and only the
            // byte 0x4D is written before the padding check ends the loop.
            sbiDecode = (decodeChar(data.charAt(i)) << 18)
                    + (decodeChar(data.charAt(i + 1)) << 12)
                    + (decodeChar(data.charAt(i + 2)) << 6)
                    + (decodeChar(data.charAt(i + 3)));

            sbiCrop = (sbiDecode >> 16) & 0xFF;
            bs.write(sbiCrop);

            // '=' in the third position means the group held one byte, and in the fourth position
            // two bytes. Either case ends decoding, so anything after padding is ignored.
            if (data.charAt(i + 2) == '=') {
                break;
            }
            sbiCrop = (sbiDecode >> 8) & 0xFF;
            bs.write(sbiCrop);

            if (data.charAt(i + 3) == '=') {
                break;
            }
            sbiCrop = sbiDecode & 0xFF;
            bs.write(sbiCrop);

            i += 4;
        }
    }

    /**
     * This inverts the alphabet table: 'A'-'Z' give 0-25, 'a'-'z' give 26-51 and '0'-'9' give
     * 52-61. '=' gives 0 so padded groups still sum cleanly, and any other character throws.
     */
    private static int decodeChar(char c) {
        int value;
        if (c >= 'A' && c <= 'Z') {
            value = c - 'A';
        } else if (c >= 'a' && c <= 'z') {
            value = ((c - 'a') + 26);
        } else if (c >= '0' && c <= '9') {
            value = ((c - '0') + 26 + 26);
        } else {
            switch (c) {
                case '+':
                    value = 62;
                    break;
                case '/':
                    value = 63;
                    break;
                case '=':
                    value = 0;
                    break;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
        }
        return value;
    }
}
