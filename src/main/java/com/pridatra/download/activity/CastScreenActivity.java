/*
 * Finds TVs with the cast SDK, lists them and casts the launch URL to the one tapped. The devices
 * list and the adapter rows are rebuilt together, so a row's position is also the device's index.
 * Browse results arrive on an SDK callback and are moved to the UI thread before they are shown.
 * Stop tells the SDK to end playback.
 */
package com.pridatra.download.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.pridatra.download.R;
import com.pridatra.download.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.sdk.api.ZenlerenSourceSDK;

/**
 * Lists the TVs the cast SDK finds and casts the URL it was launched with to the one chosen.
 */
public class CastScreenActivity extends BaseActivity {

    /**
     * Kept parallel to the adapter rows; the click handler reads from it by position.
     */
    private final List<LelinkServiceInfo> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView statusView;
    /**
     * The media URL from the launch intent; it may be null if the intent had no "url" extra.
     */
    private String url;

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, CastScreenActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs NEW_TASK, or Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_screen);
        url = getIntent().getStringExtra("url");
        statusView = findViewById(R.id.tv_cast_status);
        ListView listView = findViewById(R.id.lv_cast_devices);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // The position indexes devices, which showDevices fills in the same order as the adapter
        // rows.
        listView.setOnItemClickListener((parent, view, position, id) -> castTo(devices.get(position)));
        findViewById(R.id.btn_cast_stop).setOnClickListener(v -> {
            ZenlerenSourceSDK.getInstance().stop();
            statusView.setText(R.string.cast_stopped);
        });

        ZenlerenSourceSDK sdk = ZenlerenSourceSDK.getInstance();
        // Without a bound core the browse is ignored and no answer would come.
        if (sdk.core == null) {
            statusView.setText(R.string.cast_no_device);
            return;
        }
        statusView.setText(R.string.cast_searching);
        // The callback may run off the main thread, so the list update is posted to the UI thread.
        sdk.setBrowseListener((resultCode, list) -> runOnUiThread(() -> showDevices(list)));
        sdk.startBrowse();
    }

    private void showDevices(List<LelinkServiceInfo> found) {
        // Results can arrive after the user leaves; they are dropped once the activity is
        // finishing.
        if (isFinishing()) {
            return;
        }
        // Each result replaces the list instead of adding to it, so a device found twice is not
        // shown twice.
        devices.clear();
        devices.addAll(found);
        adapter.clear();
        for (LelinkServiceInfo info : found) {
            adapter.add(info.getName());
        }
        // An empty result shows the same "no device" text as the case with no bound core.
        statusView.setText(found.isEmpty() ? R.string.cast_no_device : R.string.cast_choose_device);
    }

    private void castTo(LelinkServiceInfo device) {
        ZenlerenSourceSDK sdk = ZenlerenSourceSDK.getInstance();
        // The device is connected before the player info is set, so the URL goes to the chosen TV.
        sdk.connect(device);
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        info.setUrl(url);
        sdk.setPlayerInfo(info);
        // The status shows the chosen device's name; it is set right after the calls, with no
        // playback result awaited.
        statusView.setText(getString(R.string.cast_playing, device.getName()));
    }
}
