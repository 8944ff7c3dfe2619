package sdk.auth;

import app.loader.Encryptor;
import app.loader.Logger;
import app.session.SessionManager;

import org.json.JSONObject;

/**
 * Holds SDK switch configuration parsed from JSON.
 * Contains feature toggles controlled by {@link SwitchEntity}.
 */
public class SwitchInfo {

    /** Switch entity decoded from the "sw_list" payload. */
    public SwitchEntity switchEntity;

    /**
     * Creates a {@link SwitchInfo} from the given JSON object.
     *
     * @param jsonObject the raw switch configuration JSON
     */
    public SwitchInfo(JSONObject jsonObject) {
        parseObject(jsonObject);
    }

    /**
     * Parses the top-level JSON object, reading the version and switch list.
     *
     * @param jsonObject the raw switch configuration JSON
     */
    public final void parseObject(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The version is read, but its value is discarded.
            jsonObject.optInt("ver");
            String swList = jsonObject.optString("sw_list");
            // An empty or missing sw_list leaves switchEntity null, and callers must check for
            // that.
            if (swList != null && swList.length() > 0) {
                switchEntity = new SwitchEntity(swList);
            }
        }
    }

    /**
     * Entity that represents a set of SDK feature toggles decoded from an
     * encrypted payload.
     */
    public static class SwitchEntity {

        /** Switch level indicator parsed from the decrypted payload. */
        public int switchLevel;

        /**
         * Creates a {@link SwitchEntity} by decrypting the given encrypted data.
         *
         * @param encryptedData the encrypted switch list string
         */
        public SwitchEntity(String encryptedData) {
            parseData(encryptedData);
        }

        /**
         * Decrypts and parses the switch data JSON.
         * Reads the switch level from the decoded payload.
         *
         * @param encryptedData the encrypted switch list string
         */
        public final void parseData(String encryptedData) {
            try {
                // The key comes from the session userId, so that value must already be set before
                // the switch data is parsed.
                String decrypted = Encryptor.decrypt(
                        encryptedData, SessionManager.getInstance().userId);
                // Logs the full decrypted payload.
                Logger.info("SwitchEntity", "decode SwitchEntity:" + decrypted);

                JSONObject json = new JSONObject(decrypted);
                // When "sl" is missing or decryption fails, switchLevel stays at 0, which callers
                // treat as "not level 1".
                if (json.has("sl")) {
                    this.switchLevel = json.optInt("sl");
                }
            } catch (Exception e) {
                Logger.error("SwitchEntity", e);
            }
        }
    }
}
