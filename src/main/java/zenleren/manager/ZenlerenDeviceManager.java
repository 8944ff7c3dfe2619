/*
 * Holds one process-wide instance, built when InstanceHolder is first initialized, that forwards
 * discovered LelinkServiceInfo entries to an optional DeviceHelper. Something must assign
 * deviceManager before addDevices is called; until then the entries are dropped and only a debug
 * line is logged.
 */
package zenleren.manager;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.loader.Logger;
import zenleren.device.DeviceHelper;

public class ZenlerenDeviceManager {

    /**
     * Public and never set in this class, so it stays null until an outside caller assigns it.
     */
    public DeviceHelper deviceManager;

    public synchronized static ZenlerenDeviceManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final ZenlerenDeviceManager instance;

        static {
            instance = new ZenlerenDeviceManager();
        }

        public static ZenlerenDeviceManager getInstance() {
            return instance;
        }
    }

    public void addDevices(LelinkServiceInfo... serviceInfos) {
        if (deviceManager != null) {
            Logger.debug("ZenlerenDeviceManager", "addDevices");
            deviceManager.addDevices(serviceInfos);
        } else {
            Logger.debug("ZenlerenDeviceManager",
                    "addDevices mZenlerenDeviceManager is null");
        }
    }
}
