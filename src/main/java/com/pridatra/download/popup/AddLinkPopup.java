/*
 * Bottom sheet that takes a download link from the user and passes it to
 * MagnetLinkHandler.handleLink when the download button is tapped. onCreate binds the views and
 * shows a paste strip only when the clipboard holds text starting with one of six link schemes. It
 * also pre-fills the edit box with any link given to the constructor. The paste button copies the
 * clipboard into the edit box, and both fill paths move the cursor to the end of the text.
 */
package com.pridatra.download.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.pridatra.download.R;

import app.util.ClipboardUtil;
import app.util.MagnetLinkHandler;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * description：添加链接弹窗
 */
public class AddLinkPopup extends BottomPopupView implements View.OnClickListener {
    /**
     * Empty by default, so the one-argument constructor leaves the edit box blank in onCreate.
     */
    public String initialLink = "";
    public EditText linkEditText;
    public View pasteContainer;
    public TextView clipboardText;
    public Activity activity;

    public AddLinkPopup(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public AddLinkPopup(Activity activity, String link) {
        super(activity);
        this.initialLink = link;
        this.activity = activity;
    }

    public int getImplLayoutId() {
        return R.layout.item_popip_add_link;
    }

    public void onCreate() {
        super.onCreate();
        this.linkEditText = findViewById(R.id.link_edt);
        this.pasteContainer = findViewById(R.id.paste_layout);
        this.clipboardText = findViewById(R.id.paste_text);
        findViewById(R.id.paste_btn).setOnClickListener(this);
        findViewById(R.id.down_btn).setOnClickListener(this);
        // In the matching branch the clipboard is read twice: once as a String for the prefix test
        // and again for display.
        if (ClipboardUtil.hasClipboardText(getContext())) {
            String clipText = ClipboardUtil.getClipboardText(getContext()).toString();
            if (clipText.startsWith("magnet:?") || clipText.startsWith("thunder://") || clipText.startsWith("ed2k://") || clipText.startsWith("ftp://") || clipText.startsWith("http://") || clipText.startsWith("https://")) {
                this.pasteContainer.setVisibility(View.VISIBLE);
                this.clipboardText.setText(ClipboardUtil.getClipboardText(getContext()));
            } else {
                this.pasteContainer.setVisibility(View.GONE);
            }
        } else {
            this.pasteContainer.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty treats null like an empty string, so a null link passed to the
        // two-argument constructor just skips the pre-fill.
        if (!TextUtils.isEmpty(this.initialLink)) {
            this.linkEditText.setText(this.initialLink);
            this.linkEditText.setSelection(this.linkEditText.getText().toString().length());
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDismiss() {

    }

    public int getMaxHeight() {
        // Caps the sheet at 90% of the value returned by XPopupUtils.getWindowHeight, for example 2000 gives 1800.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.9f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.down_btn:
                // The edit text is passed as typed, with no trimming and no prefix check.
                MagnetLinkHandler.handleLink(activity, this.linkEditText.getText().toString());
                return;
            case R.id.paste_btn:
                // Unlike the strip shown in onCreate, this copy is not filtered by link prefix.
                this.linkEditText.setText(ClipboardUtil.getClipboardText(getContext()));
                this.linkEditText.setSelection(this.linkEditText.getText().toString().length());
                return;
            default:
                return;
        }
    }
}
