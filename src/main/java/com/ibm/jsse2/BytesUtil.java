/*
 * Formats bytes and numbers as uppercase hex and indented text for debug output, and trims
 * BigInteger encodings to unsigned form.
 */
package com.ibm.jsse2;

import java.math.BigInteger;
import java.util.Arrays;

public final class BytesUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private BytesUtil() {
    }

    public static String toHexString(long value) {
        // A negative value prints as its two's complement, so -1 gives sixteen F digits.
        return Long.toHexString(value).toUpperCase();
    }

    public static String toHexString(byte value) {
        // The mask drops the sign extension of the shift, so (byte) 0xAB gives HEX[10] then
        // HEX[11], "AB".
        return new String(new char[] { HEX[(value >> 4) & 0x0F], HEX[value & 0x0F] });
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            // A space goes before every byte but the first, so {0x01, 0xFF} gives "01 FF".
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(toHexString(b));
        }
        return builder.toString();
    }

    // The unsigned big-endian bytes of the value, without a leading zero byte.
    static byte[] toBytes(BigInteger value) {
        byte[] b = value.toByteArray();
        // Drops the sign byte toByteArray adds when the top bit is set: 255 encodes as {0x00,
        // 0xFF} and is returned as {0xFF}, while zero stays {0x00}.
        return b.length > 1 && b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    // Indents each line of the text for the expanded debug output.
    public static String formatText(String text) {
        return indent(text, "  ");
    }

    public static String indent(String text, String prefix) {
        StringBuilder builder = new StringBuilder();
        // The limit -1 keeps trailing empty lines, so "a\n" with prefix "  " becomes "  a\n  ".
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                builder.append('\n');
            }
            builder.append(prefix).append(lines[i]);
        }
        return builder.toString();
    }
}
