/*
 * Decodes hex text to bytes and runs them through RC4 with a string key; since RC4 XORs with a
 * keystream, the same rc4Crypt both encrypts and decrypts.
 */
package app.util;

public class CryptoUtils {

    
    public static byte[] hexToBytes(String hexStr) {
        // Each two characters make one byte; with an odd length the last character is dropped.
        byte[] result = new byte[hexStr.length() / 2];
        byte[] bytes = hexStr.getBytes();
        for (int i = 0; i < result.length; i++) {
            result[i] = hexPairToByte(bytes[i * 2], bytes[i * 2 + 1]);
        }
        return result;
    }

    
    public static byte hexPairToByte(byte bh, byte bl) {
        // Each character is parsed as one hex digit. The high digit is shifted left four bits and
        // XORed with the low one, so "af" gives 160 ^ 15 = 175.
        return (byte) (((char) Byte.decode("0x" + new String(new byte[]{bh})).byteValue() << 4) ^ Byte.decode("0x" + new String(new byte[]{bl})));
    }

    // RC4: XORs the data with the keystream generated from the key
    public static byte[] rc4Crypt(byte[] data, String key) {
        byte[] s = initSBox(key);
        byte[] copy = new byte[data.length];
        int i = 0;
        int j = 0;
        byte t;
        for (int m = 0; m < data.length; m++) {
            // For each byte, i steps by one and j adds s[i], both mod 256. The two entries are
            // swapped, and the byte at s[i] + s[j] is the keystream byte XORed with the data.
            i = (i + 1) & 0xFF;
            j = ((s[i] & 0xFF) + j) & 0xFF;
            t = s[i];
            s[i] = s[j];
            s[j] = t;
            byte u = (byte) ((s[(((s[i] & 0xFF) + (s[j] & 0xFF))) & 0xFF]));
            copy[m] = (byte) (u ^ data[m]);
        }
        return copy;
    }

    public static String decrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // Null data or key returns null; the decrypted bytes become a String in the platform's
        // default charset.
        return new String(rc4Crypt(hexToBytes(data), key));
    }

    // RC4 key scheduling; returns null for an empty key
    public static byte[] initSBox(String key) {
        byte[] keyBytes = key.getBytes();
        byte[] s_s = new byte[256];
        for (int i = 0; i < 256; i++) {
            s_s[i] = (byte) i;
        }
        if (keyBytes == null || keyBytes.length == 0) {
            return null;
        }
        // Key scheduling: the key bytes repeat cyclically over the 256 positions to drive j and
        // permute the table.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + (keyBytes[i % keyBytes.length] & 0xFF)
                    + (s_s[i] & 0xFF)) & 0xFF;

            byte t = s_s[i];
            s_s[i] = s_s[j];
            s_s[j] = t;
        }
        return s_s;
    }
}
