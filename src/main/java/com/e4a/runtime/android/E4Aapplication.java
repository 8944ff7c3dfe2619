/*
 * Sets up the app when the process starts. onCreate publishes the instance and context statically
 * and installs an exit-on-crash handler. initComponents then runs the player config, dialogs,
 * crash reporting, databases, settings, SDKs and the native downloader in a fixed order. In the
 * main process it restarts and binds the download service. The ServiceConnection stores the binder
 * and sets callbackRegistered and listLoaded from the service's config fetch, while the SDK
 * callback sets sdkInitialized. Other code learns which parts are ready through these public
 * fields and their getters.
 */
package com.e4a.runtime.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.multidex.MultiDex;

import com.e4a.runtime.GlobalContext;
import com.kongzue.dialogx.DialogX;
import com.pridatra.download.service.DownloadService;
import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.tencent.bugly.crashreport.CrashReport;

import app.player.core.ijk.IjkPlayerImpl;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;
import app.download.settings.AppSettings;
import app.torrent.LexiconFilter;
import app.download.listener.DownloadStateListener;
import app.magnet.search.MagnetSearcher;
import app.sdk.api.ZenlerenSourceSDK;
import app.sdk.api.SdkCallback;
import app.util.DeviceIdUtil;
import app.util.FlowDbConfig;
import app.util.ProcessUtils;
import app.util.SpHelper;
import app.util.ServiceUtils;
import init.SdkInitializer;
import permission.PermissionHelper;

import java.io.File;

import org.litepal.LitePal;

public class E4Aapplication extends Application {

    public static E4Aapplication instance;
    public static Context appContext;
    public boolean tasksLoaded = false;
    public boolean callbackRegistered = false;
    public boolean listLoaded = false;
    /**
     * Set true only by initStorage, and only when the storage write permission is held.
     */
    public boolean storageReady;
    public boolean sdkInitialized = false;

    public DownloadService downloadService;
    public DownloadService.DownloadBinder downloadBinder;
    public boolean serviceBound;

    public static final String TAG = E4Aapplication.class.getSimpleName();

    // Exit quietly on any uncaught exception
    public Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // The earlier default handler is never called, so the throwable is not logged here and
            // the process ends with status 0.
            System.exit(0);
        }
    };


    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
        // files can load before any component uses them.
        MultiDex.install(this);
    }

    public static E4Aapplication getInstance() {
        return instance;
    }

    public DownloadService.DownloadBinder getBinder() {
        return downloadBinder;
    }

    /**
     * E4AHelper.init below uses getInstance(), which is non-null only because onCreate sets
     * instance before calling this method. The steps that read AppSettings fields all run after
     * AppSettings.init.
     */
    public void initComponents() {

        initPlayerConfig();

        DialogX.init(this);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        LitePal.initialize(this);

        SpHelper.init(this, "Config");

        AppSettings.init(this);

        SdkInitializer.init(this);

        E4AHelper.init(
                DeviceIdUtil.getDeviceId(getInstance()), "", "",
                AppSettings.dataDir
        );

        LexiconFilter.fetchLexicon(new LexiconFilter.LexiconCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String s) {
            }
        });

        // sdkInitialized stays false until onResult reports success; a failed bind leaves it
        // false.
        ZenlerenSourceSDK.getInstance().bind(this,
                AppSettings.appId,
                AppSettings.apiKey, new SdkCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        sdkInitialized = isSuccess;
                    }
                });


        initStorage();

        // Only the main process manages the download service. A copy already running under the
        // package's .service.DownloadService name is stopped first, so the start and bind that
        // follow begin fresh.
        if (ProcessUtils.isMainProcess(this)) {
            if (ServiceUtils.isServiceRunning(this, getPackageName() + ".service.DownloadService"))
                stopDownloadService();
            startDownloadService();
        }
        
        MagnetSearcher.fetchRemoteConfig(new DownloadStateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }
        });
    }


    /**
     * Returns early without WRITE_EXTERNAL_STORAGE, leaving storageReady false. Otherwise it opens
     * the DBFlow database under AppSettings.dataDir with debug-level logging and marks storage as
     * ready.
     */
    public void initStorage() {
        if (!PermissionHelper.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        File databaseDir = new File(AppSettings.dataDir);
        FlowManager.init(new FlowDbConfig(this, databaseDir, false));
        FlowLog.setMinimumLoggingLevel(FlowLog.Level.D);
        storageReady = true;
    }

    /**
     * Makes ijkplayer-backed playback, with logging off, the global VideoViewManager config; it is
     * the first step of initComponents.
     */
    public final void initPlayerConfig() {
        VideoViewConfig.Builder builder = VideoViewConfig.newBuilder();
        builder.setLogEnabled(false);
        builder.setPlayerFactory(IjkPlayerImpl.create());
        VideoViewManager.setConfig(builder.build());
    }

    public boolean isStorageReady() {
        return storageReady;
    }

    public boolean isCallbackRegistered() {
        return callbackRegistered;
    }

    public boolean isListLoaded() {
        return listLoaded;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and appContext are set before initComponents, whose calls such as getInstance()
        // need them non-null.
        instance = this;
        appContext = this;

        GlobalContext.置全局上下文(this);
        // The handler is installed before initComponents, so an uncaught throw during setup also
        // ends the process.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        initComponents();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public boolean isTasksLoaded() {
        return tasksLoaded;
    }

    public boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public void setTasksLoaded(boolean tasksLoaded) {
        this.tasksLoaded = tasksLoaded;
    }

    public void startDownloadService() {
        // From Android O onward, a service started while the app may be in the background has to
        // use startForegroundService, and the service must then call startForeground in time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, DownloadService.class));
        } else {
            startService(new Intent(this, DownloadService.class));
        }
        // serviceBound records whether bindService accepted the request, not whether
        // onServiceConnected has run; downloadBinder stays null until that callback arrives.
        serviceBound = bindService(new Intent(this, DownloadService.class), downloadConnection, BIND_AUTO_CREATE);
    }

    public void stopDownloadService() {
        // Unbinds only when a bind was recorded, because unbindService on an unbound connection
        // throws IllegalArgumentException; stopService is sent either way.
        if (serviceBound) {
            unbindService(downloadConnection);
            serviceBound = false;
        }
        stopService(new Intent(this, DownloadService.class));
    }

    public ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the service's onBind to return a DownloadBinder; downloadService is
            // taken from that binder.
            downloadBinder = (DownloadService.DownloadBinder) service;
            downloadService = downloadBinder.getService();
            // Both outcomes set callbackRegistered, so it only means the fetch has finished;
            // listLoaded tells success from failure.
            downloadBinder.fetchConfig(new DownloadService.DownloadCallback() {
                @Override
                public void onSuccess() {
                    callbackRegistered = true;
                    listLoaded = true;
                }

                @Override
                public void onFailure() {
                    callbackRegistered = true;
                    listLoaded = false;
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service is started and bound again, and serviceBound takes the new bindService
            // result. downloadBinder and downloadService keep their old values until
            // onServiceConnected runs again.
            startDownloadService();
        }
    };
}
