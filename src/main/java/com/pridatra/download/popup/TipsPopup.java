/*
 * Bottom popup that shows the message given to its constructor in its text view. Its height is
 * capped at 90% of the window. No view in onCreate is bound to its onClick, whose switch has no
 * cases.
 */
package com.pridatra.download.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.pridatra.download.R;

import com.lxj.xpopup.util.XPopupUtils;

public class TipsPopup extends BottomPopupView implements View.OnClickListener {

    public String message;

    public TipsPopup(Context context, String message) {
        super(context);
        // The message is read only in onCreate, so changing this field after the popup is created
        // does not update the text.
        this.message = message;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.item_popip_tips;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((TextView)findViewById(R.id.text)).setText(message);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public int getMaxHeight() {
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.9f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
