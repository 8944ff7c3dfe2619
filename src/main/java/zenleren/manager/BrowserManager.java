/*
 * Declares the browse operations that ZenlerenServiceManagerImpl delegates to: running and
 * stopping a device search, releasing it, and registering a browse listener or a per-call result
 * callback.
 */
package zenleren.manager;

import app.sdk.source.core.browse.api.BrowseListener;
import zenleren.api.ServiceCallback;

public class BrowserManager {
    public void stopSearch() {
        throw null;
    }

    public void release() {
        throw null;
    }

    public void browse(int type) {
        throw null;
    }

    public void browseWithCallback(String onlySupportCastingPin, ServiceCallback listener) {
        throw null;
    }

    public void setBrowseListener(final BrowseListener listener) {
        throw null;
    }
}
