// Stand-in for the com.one.zxing scanner's options (ZxingConfig, library not served): what IntentHelper sets.
package com.one.zxing.bean;

import android.content.Context;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    private final transient Context context;
    public boolean playBeep;
    public boolean fullScreenScan;
    public int reactColor;
    public int scanLineColor;

    public ZxingConfig(Context context) {
        this.context = context;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    /** Takes a colour resource id and keeps the colour. */
    public void setReactColor(int colorRes) {
        reactColor = context.getResources().getColor(colorRes);
    }

    /** Takes a colour resource id and keeps the colour. */
    public void setScanLineColor(int colorRes) {
        scanLineColor = context.getResources().getColor(colorRes);
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
