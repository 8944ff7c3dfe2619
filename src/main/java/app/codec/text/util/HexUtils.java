/*
 * Turns bytes into two-digit hex text, each byte as its unsigned value, so {0x0A, -1} gives
 * "0aff".
 */
package app.codec.text.util;

/**
 * Hex text of bytes.
 */
public class HexUtils {
    public static String encode(byte[] data, boolean toLowerCase) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format(toLowerCase ? "%02x" : "%02X", b));
        }
        return hex.toString();
    }
}
