/*
 * Connects to a device through its DLNA entry, key 3 of serviceInfo.n(). start probes the host and
 * port taken from that entry's dlna_location with MessageSender. On success a ConnectTask builds a
 * DlnaPlayerControl off the main thread, then calls connect(3) and starts CheckThread, which
 * probes the device until release. When the first probe fails, or the device stays offline too
 * long, the service tells its listeners and releases itself. connected, checkRunning and
 * serviceInfo are shared by the probe callback, the task and the check thread, and release resets
 * all three.
 */
package zenleren.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.im.player.BasePlayer;
import app.im.player.DlnaPlayerControl;
import app.channel.MessageSender;
import app.loader.Logger;
import app.picture.AppContext;
import app.picture.ServiceChecker;

import java.util.concurrent.Executors;

public class DlnaLinkService extends BaseLinkService {

    /**
     * The DLNA entry, kept so the player's init can receive it.
     */
    public com.hpplay.sdk.source.browse.b.b dlnaInfo;
    public MessageSender client;
    public BasePlayer dlnaClient;
    public boolean connected;
    public ConnectListener connectListener;
    public String host;
    public int port;
    /**
     * Written by release, which may run on any thread, and read by the check loop on each pass.
     */
    public volatile boolean checkRunning;
    public CheckThread checkThread;

    /**
     * One MessageSender per instance; release closes it and sets it to null.
     */
    public DlnaLinkService() {
        this.client = new MessageSender();
    }

    @Override
    public LelinkServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    @Override
    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public BasePlayer getClient() {
        return dlnaClient;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * serviceInfo and its n() map must be set before this call. A missing entry 3 or an empty
     * location leaves the service idle, with no callback and no failure report.
     */
    @Override
    public void start() {
        super.start();
        dlnaInfo = serviceInfo.n().get(3);
        if (dlnaInfo != null) {
            String url = dlnaInfo.A().get("dlna_location");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Kept for CheckThread, which probes the same host and port.
            host = AppContext.parseHost(url);
            port = AppContext.parsePort(url);
            client.connect(host, port, new MessageSender.ConnectCallback() {
                @Override
                public void onResult(String result) {
                    Logger.i(DlnaLinkService.class.getSimpleName(), "result--->" + result);
                    Logger.i(DlnaLinkService.class.getSimpleName(), "connect result over --> ");
                    // A callback that arrives after release is ignored. The result is also
                    // dropped when no status listener is set.
                    if (stopped) {
                        return;
                    }
                    if (listener != null) {
                        // The player is built on a new cached thread pool, and the probe client is
                        // closed as soon as success is seen.
                        if (TextUtils.equals(result, "success")) {
                            connected = true;
                            new ConnectTask().executeOnExecutor(Executors.newCachedThreadPool());
                            client.close();
                        } else {
                            // The 212011 failure lets LinkServiceController fall back to internet.
                            // onDisconnect fires only when there is no entry 4, because otherwise
                            // that fallback takes over the connection.
                            reportFailure();
                            if (connectListener != null) {
                                connectListener.onConnectFailed(212011);
                            }
                            if (serviceInfo.n().get(4) == null) {
                                serviceInfo.w(false);
                                listener.onDisconnect(serviceInfo, 212010, 212011);
                            }
                            connected = false;
                            release();
                        }
                    }
                }
            });
        }
    }

    /**
     * With 3, reportStatus sends way 3 and protocol 3.
     */
    @Override
    public int getProtocol() {
        return 3;
    }

    public void disconnect() {
        this.connected = false;
        release();
    }

    /**
     * Clearing listener and serviceInfo stops later callbacks and reports. The interrupt wakes a
     * sleeping check thread so that it sees checkRunning is false.
     */
    @Override
    public void release() {
        super.release();
        this.listener = null;
        this.checkRunning = false;
        if (checkThread != null) {
            checkThread.interrupt();
        }
        this.connected = false;
        this.dlnaInfo = null;
        this.serviceInfo = null;
        if (this.dlnaClient != null) {
            this.dlnaClient.release();
            this.dlnaClient = null;
        }
        if (client != null) {
            client.close();
            client = null;
        }
    }

    public class ConnectTask extends AsyncTask<Void, Void, Void> {

        /**
         * 在后台将连接操作放入 asynctask 中 防止阻塞主线程
         */

        @Override
        protected Void doInBackground(Void... voids) {
            // init reads context, dlnaInfo and serviceInfo, which setContext and start set before
            // this task runs.
            dlnaClient = new DlnaPlayerControl();
            dlnaClient.setUuid(getSessionId());
            dlnaClient.init(context, dlnaInfo, serviceInfo);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread after init, so the pool and listeners are
            // updated only after dlnaClient exists. After a disconnect during init the player
            // made meanwhile is released and no check thread starts.
            if (stopped) {
                release();
                return;
            }
            // Passes type 3 to the listener's onConnect and uses pt 0, so setPt changes nothing
            // for this class.
            connect(3);
            startCheckThread();
        }
    }


    /**
     * checkThread is never reset to null, so only the first call starts a thread.
     */
    public final void startCheckThread() {
        if (checkThread == null) {
            // Set before the thread starts, so a release that comes first is not undone.
            checkRunning = true;
            this.checkThread = new CheckThread();
            checkThread.start();
        }
    }


    public class CheckThread extends Thread {
        /**
         * Starts at -1, so the first online probe gives 0 and is logged, then every tenth one
         * after it.
         */
        public int checkTimes = -1;

        public ServiceChecker checker;

        public CheckThread() {
            setName("serviceCheckDLNA");
            checker = new ServiceChecker();
        }

        @Override
        public void run() {
            super.run();
            // Loops until release clears checkRunning. A null serviceInfo makes it spin
            // without sleeping.
            while (checkRunning) {
                // Read once per pass, because release can set the field to null between passes.
                LelinkServiceInfo info = serviceInfo;
                if (info != null) {
                    // Probes with the info's q() and the host and port parsed in start.
                    if (ServiceChecker.isOnline(info.q(), host, port)) {

                        // Each online check lengthens the interval. For example, checkSeconds 10
                        // gives 10 s, then 11 s, and so on up to 26 s. After that it wraps back to
                        // 10.
                        checkInterval = checkSeconds * 1000;
                        if (checkSeconds > 25) {
                            checkSeconds = 10;
                        }
                        checkSeconds++;
                        connected = true;
                        offlineCount = 0;
                        checkTimes++;
                        if ((checkTimes % 10) == 0) {
                            Logger.i(DlnaLinkService.class.getSimpleName(), "state is online");
                        }
                    } else {
                        // Offline probes run every 5 s. An online probe resets offlineCount, so
                        // the 16th offline result in a row ends the session.
                        checkSeconds = 5;
                        checkInterval = checkSeconds * 1000;
                        offlineCount++;
                        if (offlineCount > 15) {
                            if (listener != null) {
                                Logger.i(DlnaLinkService.class.getSimpleName(), "DLNA state is offline");
                                serviceInfo.w(false);
                                listener.onDisconnect(serviceInfo, 212000, 212001);
                            }
                            connected = false;
                            // release interrupts this same thread, so the sleep that follows
                            // throws at once and the loop then ends on the cleared checkRunning.
                            release();
                        }
                    }
                    try {
                        // Waits 10 to 26 s after an online probe or 5 s after an offline one; an
                        // interrupt from release ends the wait early.
                        Thread.sleep(checkInterval);
                    } catch (InterruptedException e) {
                        Logger.d(DlnaLinkService.class.getSimpleName(), e);
                    }
                }
            }
            checker = null;
        }
    }
}
