/*
 * Carries a device's capability fields and serializes them into a JSON object under short keys,
 * adding a fixed ver of 1.1.
 */
package sdk.auth;

import app.loader.Logger;

import org.json.JSONObject;

public class CapabilityBean {

    public String policy;
    public String localIp;
    public String localPort;
    public String bssid;
    public String name;
    public String feature;

    /**
     * A null field makes JSONObject.put remove that key, so it is simply absent; any exception is
     * logged and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pol", policy);
            jsonObject.put("localip", localIp);
            jsonObject.put("localport", localPort);
            jsonObject.put("bssid", bssid);
            jsonObject.put("name", name);
            jsonObject.put("fe", feature);
            jsonObject.put("ver", "1.1");
        } catch (Exception e) {
            Logger.exception("CapbilityBean", e);
        }
        return jsonObject;
    }
}
