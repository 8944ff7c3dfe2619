// Stand-in for XPopup's com.lxj.xpopup.interfaces.XPopupCallback (library not served).
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onCreated(BasePopupView popupView);

    void beforeShow(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    /** Returns true when the back press was handled and the popup should stay. */
    boolean onBackPressed(BasePopupView popupView);
}
