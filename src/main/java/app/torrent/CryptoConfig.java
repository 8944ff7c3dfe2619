/*
 * Holds three static key inputs, which the setters must fill before use, and encrypt passes them
 * with this device's id to EncryptHelper.encrypt and returns its result.
 */
package app.torrent;

import com.e4a.runtime.android.E4Aapplication;
import com.norvetra.download.EncryptHelper;

import app.util.DeviceIdUtil;

public class CryptoConfig {
    public static String keyPart = "";
    public static String salt = "";
    public static int keyIndex = 0;
    public static String encrypt(){
        return EncryptHelper.encrypt(keyIndex, keyPart, salt, DeviceIdUtil.getDeviceId(E4Aapplication.getInstance()));
    }

    public static void setKeyPart(String theKeyPart){
        keyPart = theKeyPart;
    }

    public static void setSalt(String theSalt){
        salt = theSalt;
    }

    public static void setKeyIndex(int theKeyIndex){
        keyIndex = theKeyIndex;
    }
}
