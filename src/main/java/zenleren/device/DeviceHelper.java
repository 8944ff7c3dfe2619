/*
 * Contract with one method that accepts any number of LelinkServiceInfo entries in a single call.
 */
package zenleren.device;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface DeviceHelper {
    void addDevices(LelinkServiceInfo... serviceInfos);
}
