// Stand-in for XPopup's com.lxj.xpopup.core.PopupInfo (library not served): the options a Builder hands to a popup.
package com.lxj.xpopup.core;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public boolean isDestroyOnDismiss = false;
    public Boolean dismissOnTouchOutside = true;
    public Boolean hasShadowBg = true;
    public Boolean autoOpenSoftInput = false;
    public Boolean moveUpToKeyboard = true;
    public int maxWidth;
    public int maxHeight;
    public XPopupCallback xPopupCallback;
}
