// Stands in for the hpplay cast SDK core (obfuscated d.k.d.a.v.b, loaded by ModuleLoader): finds the TVs named by the system property download.tv and drives the chosen one over plain HTTP.
package d.k.d.a.v;

import android.content.Context;
import android.util.Log;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.sdk.api.AdListener;
import app.sdk.api.ConfigEvent;
import app.sdk.api.CoreController;
import app.sdk.api.PlayerListener;
import app.sdk.api.SdkCallback;
import app.sdk.api.ServiceManager;
import app.sdk.source.core.browse.api.BrowseListener;

public class b implements CoreController {
    private static final String TAG = "CastCore";
    private static final b instance = new b();

    // One worker keeps the commands to the TV in the order they were given.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile BrowseListener browseListener;
    private volatile LelinkServiceInfo device;

    public static b getInstance() {
        return instance;
    }

    @Override
    public void bind(Context context, String certifyInfo, String userID, String appID, String secretKey, String channel, SdkCallback listener) {
        // The vendor's sign-in is not stood in: binding always answers yes.
        if (listener != null) {
            listener.onResult(true);
        }
    }

    @Override
    public void setBrowseListener(BrowseListener listener) {
        browseListener = listener;
    }

    // Mirroring, ads and player events are not stood in.
    @Override
    public void setServiceManager(ServiceManager manager) {
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
    }

    @Override
    public void setStateListener(AdListener listener) {
    }

    @Override
    public void setConnectionListener(ConfigEvent listener) {
    }

    @Override
    public void enableMute(boolean muted) {
    }

    @Override
    public void enableMirrorAudio(boolean mirrorAudio) {
    }

    @Override
    public void setMuted(int muted) {
    }

    @Override
    public void startBrowse(boolean filterMirror, boolean filterCloudMirror) {
        worker.execute(() -> {
            List<LelinkServiceInfo> found = new ArrayList<>();
            for (String hostPort : System.getProperty("download.tv", "").split(",")) {
                int colon = hostPort.trim().lastIndexOf(':');
                if (colon < 0) {
                    continue;
                }
                String host = hostPort.trim().substring(0, colon);
                int port = Integer.parseInt(hostPort.trim().substring(colon + 1));
                String name = get(host, port, "/name");
                if (name != null) {
                    found.add(new LelinkServiceInfo(name, host, port));
                }
            }
            BrowseListener listener = browseListener;
            if (listener != null) {
                listener.onBrowse(1, found);
            }
        });
    }

    @Override
    public void connect(LelinkServiceInfo service) {
        device = service;
    }

    @Override
    public boolean connectWithResult(LelinkServiceInfo service) {
        device = service;
        return get(service.getIp(), service.getPort(), "/name") != null;
    }

    @Override
    public void setPlayerInfo(LelinkPlayerInfo info) {
        try {
            send("/play?url=" + URLEncoder.encode(info.getUrl(), "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void pause() {
        send("/pause");
    }

    @Override
    public void resume() {
        send("/resume");
    }

    @Override
    public void stop() {
        send("/stop");
    }

    @Override
    public void setVolume(int volume) {
        send("/volume?value=" + volume);
    }

    @Override
    public void release() {
        device = null;
        browseListener = null;
    }

    private void send(String path) {
        LelinkServiceInfo target = device;
        if (target == null) {
            Log.w(TAG, "no TV connected: " + path);
            return;
        }
        worker.execute(() -> get(target.getIp(), target.getPort(), path));
    }

    /** The TV's answer, or null when it does not answer. */
    private static String get(String host, int port, String path) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + ":" + port + path).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "TV " + host + ":" + port + path + " failed: " + e);
            return null;
        }
    }
}
