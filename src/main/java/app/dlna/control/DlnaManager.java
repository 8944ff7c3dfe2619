/*
 * Lazily created process-wide holder of one UpnpClient. init builds the client on its first call
 * only, so later host addresses are ignored, but start runs every time; release stops it without
 * clearing it, so a later init restarts the same client. Listener changes do nothing and isPlaying
 * returns false until init has run.
 */
package app.dlna.control;

import upnp.core.UpnpClient;
import upnp.core.UpnpDevice;
import upnp.core.UpnpService;
import upnp.core.event.EventListener;

public class DlnaManager {

    public static DlnaManager mManager;

    public UpnpClient mUpnpClient;

    public static synchronized DlnaManager getInstance() {
        if (mManager == null) mManager = new DlnaManager();
        return mManager;
    }

    public void addListener(EventListener listener) {
        if (mUpnpClient != null) mUpnpClient.addEventListener(listener);
    }

    public void init(String hostAddress) {
        if (mUpnpClient == null) mUpnpClient = new UpnpClient(hostAddress);
        mUpnpClient.start();
    }

    public boolean isPlaying(UpnpDevice device) {
        if (mUpnpClient != null) {
            UpnpService service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (service == null) return false;
            return mUpnpClient.isPlaying(service);
        } else {
            return false;
        }
    }

    public void release() {
        if (mUpnpClient != null) mUpnpClient.stop();
    }

    public void removeListener(EventListener listener) {
        if (mUpnpClient != null) mUpnpClient.removeEventListener(listener);
    }
}
