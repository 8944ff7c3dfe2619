// Stand-in for the native token maker behind EncryptHelper (libflashapp): a Robolectric shadow returning the hex SHA-256 of its inputs, no secret.
package engine;

import com.norvetra.download.EncryptHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Implements(EncryptHelper.class)
public class ShadowEncryptHelper {

    @Implementation
    protected static byte[] native_encrypt(int type, String s1, String s2, String s3, boolean flag) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((type + "|" + s1 + "|" + s2 + "|" + s3 + "|" + flag).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString().getBytes(StandardCharsets.US_ASCII);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
