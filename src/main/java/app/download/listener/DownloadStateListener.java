package app.download.listener;

/**
 * Told when fetching the magnet-search config has given up (onStart) or has finished (onStop).
 */
public interface DownloadStateListener {
    void onStart();

    void onStop();
}
