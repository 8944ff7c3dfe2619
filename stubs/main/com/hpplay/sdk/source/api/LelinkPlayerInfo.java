// Stands in for the hpplay cast SDK's LelinkPlayerInfo: what to play on the TV.
package com.hpplay.sdk.source.api;

public class LelinkPlayerInfo {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
