// Stand-in for XPopup's com.lxj.xpopup.impl.ConfirmPopupView (library not served): a centred title,
// message and cancel/confirm buttons, built in code.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    private final CharSequence title, content, cancelText, confirmText;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean isHideCancel;
    private TextView contentTextView, cancelTextView, confirmTextView;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.isHideCancel = isHideCancel;
    }

    @Override
    protected void initPopupContent() {
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xffffffff);
        box.setPadding(pad, pad, pad, pad / 2);
        TextView titleView = text(title, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
        box.addView(titleView);
        contentTextView = text(content, 15);
        contentTextView.setPadding(0, pad / 2, 0, pad / 2);
        box.addView(contentTextView);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        cancelTextView = text(cancelText == null ? "取消" : cancelText, 16);
        confirmTextView = text(confirmText == null ? "确定" : confirmText, 16);
        cancelTextView.setPadding(pad, pad / 2, pad, pad / 2);
        confirmTextView.setPadding(pad, pad / 2, 0, pad / 2);
        cancelTextView.setVisibility(isHideCancel ? GONE : VISIBLE);
        cancelTextView.setOnClickListener(this::onButtonClick);
        confirmTextView.setOnClickListener(this::onButtonClick);
        buttons.addView(cancelTextView);
        buttons.addView(confirmTextView);
        box.addView(buttons);
        contentContainer.addView(box);
    }

    private TextView text(CharSequence s, int sp) {
        TextView view = new TextView(getContext());
        view.setText(s);
        view.setTextSize(sp);
        view.setTextColor(0xff333333);
        return view;
    }

    private void onButtonClick(View v) {
        if (v == confirmTextView && confirmListener != null) confirmListener.onConfirm();
        if (v == cancelTextView && cancelListener != null) cancelListener.onCancel();
        dismiss();
    }

    public TextView getContentTextView() {
        return contentTextView;
    }

    public TextView getConfirmTextView() {
        return confirmTextView;
    }
}
