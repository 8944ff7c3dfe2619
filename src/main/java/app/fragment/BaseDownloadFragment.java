/*
 * Base for fragments that build their view once and reuse it. On every onCreateView it records the
 * context and activity in static fields, which showToast uses from any thread. Those fields are
 * shared by all instances, so they hold whatever fragment last created its view.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public abstract class BaseDownloadFragment extends Fragment {

    public View rootView;

    /**
     * Static, so any fragment's onCreateView overwrites both fields for every other fragment.
     */
    static public Context appContext;
    static public Activity activity;

    static public Context getAppContext() {
        return appContext;
    }

    /**
     * Needs onCreateView to have run at least once so that activity is set. The toast is posted to
     * the UI thread, so callers on worker threads may use it.
     */
    static public void showToast(final String message){
        activity.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       Toast.makeText(getAppContext(), message, Toast.LENGTH_SHORT).show();
                                   }
                               });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Refreshed before the cached-view check, so a reused view still updates the shared
        // context and activity.
        appContext = getContext();
        activity = getActivity();

        // The view is created once and reused afterwards
        if (rootView != null) {
            return rootView;

        }
        // Subclasses build their layout here; it runs only while rootView is null, so once per
        // fragment instance.
        rootView = this.createView(inflater, container, savedInstanceState);

        return rootView;

    }

    abstract public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
