package app.sdk.source.core.browse.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

/**
 * Receives the TVs a browse found; resultCode 1 means the browse ran.
 */
public interface BrowseListener {
    void onBrowse(int resultCode, List<LelinkServiceInfo> list);
}
