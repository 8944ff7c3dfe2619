/*
 * Base activity: stores context fields in onCreate, gives subclasses a hook to tint the status
 * bar, posts toasts on the UI thread and wraps runtime permission requests. requestPermissions
 * either calls back at once when everything is granted or keeps one callback until
 * onRequestPermissionsResult. That result handler clears the pending callback before calling it,
 * then reports granted only if every permission was granted.
 */
package com.pridatra.download.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.e4a.runtime.android.E4Aapplication;

/**
 * Base of every activity: shared context fields, status-bar tint, toasts and runtime permissions.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Marks permission results started by this class; results with other codes are ignored.
     */
    public static final int PERMISSION_REQUEST_CODE = 100;

    public Context appContext;
    public Activity activity;
    public Context activityContext;
    /**
     * Holds one pending request; calling requestPermissions again before the result replaces the
     * earlier callback.
     */
    public PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        activity = this;
        activityContext = this;
        // Called after the fields above are set, so an override can use them.
        setStatusBarColor();
    }

    /** Subclasses tint the status bar here; called from onCreate. */
    public void setStatusBarColor() {
    }

    /** May be called from any thread. */
    public void showToast(String msg) {
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }

    /** Finishes the storage setup that needs the storage permission. */
    public void initialize() {
        E4Aapplication app = E4Aapplication.getInstance();
        // Does nothing when there is no application instance or isStorageReady already reports
        // true.
        if (app != null && !app.isStorageReady()) {
            app.initStorage();
        }
    }

    public void requestPermissions(PermissionCallback callback, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // Every permission is checked; with no permissions passed, granted stays true and
            // onGranted runs at once.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onGranted();
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) return;
        PermissionCallback callback = permissionCallback;
        // Cleared before the callback runs, so the callback can start a new request.
        permissionCallback = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied();
                return;
            }
        }
        // An empty result array means the request was interrupted, and it counts as denied.
        if (grantResults.length > 0) callback.onGranted(); else callback.onDenied();
    }
}
