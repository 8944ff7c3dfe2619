package com.pridatra.download.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentTransaction;

import com.pridatra.download.R;
import com.pridatra.download.base.BaseActivity;

import app.download.fragment.AgentWebFragment;
import app.util.AppContext;
import app.util.StatusBarUtil;

public class AgentWebActivity extends BaseActivity {
    @Override
    public void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.googleblue), 0);
        StatusBarUtil.setTranslucent(this);
    }

    /* The arguments and the Web view fragment currently in use ... */
    public Bundle fragmentArguments = null;
    /**
     * Static so that startWithUrl can reach an already created fragment without an activity
     * instance.
     */
    public static AgentWebFragment webFragment;

    /**
     Function:    Create the Web fragment and add it to the container
     Parameters:  None
     Return:      None
     */
    public final void initWebFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        fragmentArguments = new Bundle();
        webFragment = AgentWebFragment.newInstance(fragmentArguments);
        // An empty url falls back to the default search page. Any other value is loaded as given.
        fragmentArguments.putString("url", url.equals("") ? "https://www.baidu.com/" : url);
        transaction.replace(R.id.frag_container, webFragment);
        transaction.commit();
    }
    /**
     * Static and never reset by start, so a plain start reuses the URL from the last startWithUrl
     * call.
     */
    public static String url = "";

    /* The launch context of the activity, i.e., the activity which
       started this activity ... */
    public static Context launchContext;

    /**
     Function:    Start the AgentWebActivity
     Parameters:  Context from which we are launching
     Return:      None
     */
    public static void start(Context context) {
        launchContext = context;
        Intent intent = new Intent(context, AgentWebActivity.class);
        context.startActivity(intent);
    }

    /**
     Function:    Start the AgentWeb fragment with a given URL
     Parameters:  Context from which the fragment is launched, target URL
     Return:      None
     */
    public static void startWithUrl(Context context, String url) {
        /* Set the launch context and URL variable ... */
        launchContext = context;
        AgentWebActivity.url = url;

        /* Load the URL directly if the Web fragment already exists ... */
        if (webFragment != null && webFragment.getAgentWeb() != null) {
            WebView webView = webFragment.getAgentWeb().getWebCreator().getWebView();
            webView.loadUrl(AgentWebActivity.url);
            webView.clearHistory();
        }

        /* Start the intent ... */
        Intent intent = new Intent(context, AgentWebActivity.class);
        context.startActivity(intent);
    }

    /**
     Function:    Handle the back key by returning to the activity of the
                  launch context, or to the main activity if that fails
     Parameters:  None
     Return:      None
     */
    public void handleBackKey() {
        try {
            // A null launchContext throws here. The catch then falls back to MainActivity.
            Intent intent = new Intent(this, launchContext.getClass());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // AppContext is pointed at this activity before the framework delivers the new intent, as
        // in onCreate.
        AppContext.init(this);
        super.onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /* Initialize the application context for this activity ... */
        AppContext.init(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agent_web);
        initWebFragment();
    }



    public static void showMessage(AgentWebActivity activity, String msg){
        activity.showToast(msg);
    }

    public void requestStoragePermission() {
        requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                initialize();
            }

            @Override
            public void onDenied() {
                showMessage(AgentWebActivity.this, "请授予\"存储空间\"权限，否则程序无法正常运行！");
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed to handleBackKey. This activity is not
        // finished by it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
