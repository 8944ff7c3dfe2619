// Stand-in for XPopup's com.lxj.xpopup.util.XPopupUtils (library not served).
package com.lxj.xpopup.util;

import android.content.Context;

public class XPopupUtils {
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
