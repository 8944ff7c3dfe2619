/*
 * Decodes base32 text by shifting 5-bit values into an int buffer and writing a byte each time 8
 * bits are ready.
 */
package app.util;

/**
 * RFC 4648 base32 decoding (A-Z, 2-7; case ignored, '=' padding and other characters skipped).
 */
public class Base32 {
    public static byte[] decode(String text) {
        String s = text.toUpperCase().replace("=", "");
        // Sized for the worst case; copyOf trims it when characters were skipped.
        byte[] out = new byte[s.length() * 5 / 8];
        int buffer = 0, bits = 0, n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int value = c >= 'A' && c <= 'Z' ? c - 'A' : c >= '2' && c <= '7' ? c - '2' + 26 : -1;
            if (value < 0) continue;
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                // Example: "MY" gives 12 and 24, so the buffer is 408 with 10 bits. One byte, 408
                // >> 2 = 102, is written, and the 2 leftover bits are dropped.
                out[n++] = (byte) (buffer >> bits);
            }
        }
        return java.util.Arrays.copyOf(out, n);
    }
}
