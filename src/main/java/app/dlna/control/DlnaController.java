/*
 * Device-control operations the handler calls, one per UPnP request or listener change, so another
 * backend could replace UpnpDlnaController. In that implementation a failed query returns -1 or
 * null, a failed command false, and getPositionInfo maps "position" and "duration".
 */
package app.dlna.control;

import upnp.core.UpnpDevice;
import upnp.core.event.EventListener;

import java.util.HashMap;

public interface DlnaController {
    int getVolume(UpnpDevice device);

    String getMediaDuration(UpnpDevice device);

    String getTransportState(UpnpDevice device);

    String getMute(UpnpDevice device);

    HashMap<String, Long> getPositionInfo(UpnpDevice device);

    boolean setMediaAndPlay(UpnpDevice device, String uri, String metaDataStr);

    boolean resume(UpnpDevice device);

    boolean seek(UpnpDevice device, String target);

    boolean pause(UpnpDevice device);

    boolean setVolume(UpnpDevice device, int progress);

    boolean stop(UpnpDevice device);

    void subscribe(EventListener eventListener);

    void unsubscribe(EventListener eventListener);

    boolean isReady(UpnpDevice device);

    void release();
}
