// Stand-in for XPopup's com.lxj.xpopup.core.BasePopupView (library not served): a full-screen layer
// added on top of the activity window's decor view, holding the popup's content; show() runs onCreate
// once, then onShow.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private boolean created;
    private volatile boolean shown;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the popup's own views; measured within getMaxWidth()/getMaxHeight() when these are above 0,
     * a layout that asks for match_parent width taking all of getMaxWidth().
     */
    protected final FrameLayout contentContainer = new FrameLayout(getContext()) {
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            boolean fill = getChildCount() > 0 && getChildAt(0).getLayoutParams().width == LayoutParams.MATCH_PARENT;
            super.onMeasure(limit(widthMeasureSpec, getMaxWidth(), fill), limit(heightMeasureSpec, getMaxHeight(), false));
        }
    };

    public BasePopupView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        // Touches that miss the (clickable) content land here, outside the popup.
        setOnClickListener(v -> {
            if (popupInfo.dismissOnTouchOutside) dismiss();
        });
        contentContainer.setClickable(true);
        addView(contentContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private static int limit(int spec, int max, boolean fill) {
        if (max <= 0) return spec;
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, fill ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        return MeasureSpec.makeMeasureSpec(Math.min(size, max), fill ? MeasureSpec.EXACTLY : mode);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    /** Inflates getImplLayoutId() into the content container. */
    protected void initPopupContent() {
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentContainer, true);
        }
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public boolean isShow() {
        return shown;
    }

    /**
     * Shows at once with no animation in this stub; XPopup animates the popup in and calls onShow
     * after the animation ends.
     */
    public BasePopupView show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::show);
            return this;
        }
        Activity activity = findActivity(getContext());
        if (shown || activity == null || activity.isFinishing()) return this;
        shown = true;
        if (!created) {
            created = true;
            initPopupContent();
            onCreate();
            if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onCreated(this);
        }
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.beforeShow(this);
        setBackgroundColor(popupInfo.hasShadowBg ? 0x7f000000 : 0);
        if (popupInfo.moveUpToKeyboard) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
        if (popupInfo.autoOpenSoftInput) {
            EditText editText = findEditText(contentContainer);
            if (editText != null) {
                editText.requestFocus();
                inputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        onShow();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onShow(this);
        return this;
    }

    /**
     * Removes the view at once in this stub; XPopup animates the popup out first and calls
     * onDismiss afterwards.
     */
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::dismiss);
            return;
        }
        if (!shown) return;
        shown = false;
        if (getWindowToken() != null) inputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
        if (popupInfo.isDestroyOnDismiss) {
            // Released: a later show() builds the content again.
            contentContainer.removeAllViews();
            created = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (shown && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP
                    && (popupInfo.xPopupCallback == null || !popupInfo.xPopupCallback.onBackPressed(this))) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
