/*
 * Checks that CryptoUtils.decrypt turns hex ciphertext of either letter case back into text with
 * the given key, and returns null for null input.
 */
package app.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CryptoUtilsTest {
    @Test
    public void decryptsHexRc4WithTheKey() {
        // the classic RC4 vector: key "Key", "Plaintext" -> BBF316E8D940AF0AD3
        assertEquals("Plaintext", CryptoUtils.decrypt("BBF316E8D940AF0AD3", "Key"));
        // The lowercase form must decode the same, so hex parsing does not depend on letter case.
        assertEquals("Plaintext", CryptoUtils.decrypt("bbf316e8d940af0ad3", "Key"));
        assertNull(CryptoUtils.decrypt(null, "Key"));
    }
}
