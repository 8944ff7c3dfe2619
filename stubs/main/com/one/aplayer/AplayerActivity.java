// Stand-in for APlayer's player screen (com.one.aplayer, a native player): shows what it was given to play.
package com.one.aplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

public class AplayerActivity extends Activity {

    public static void start(Context context, String title, String url, String extra, Handler handler) {
        Intent intent = new Intent(context, AplayerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("extra", extra);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("APlayer\n" + getIntent().getStringExtra("title") + "\n" + getIntent().getStringExtra("url"));
        setContentView(text);
    }
}
