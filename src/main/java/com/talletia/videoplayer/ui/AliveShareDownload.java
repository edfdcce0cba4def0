package com.talletia.videoplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talletia.videoplayer.R;

/**
 * Shown when the Alive Share app is missing: its download button opens the app's store page.
 */
public class AliveShareDownload extends Activity {
    private static final String TAG = "Videoapp-AliveShareDownload";
    private static final String ALIVE_SHARE_PACKAGE = "cuuca.sendfiles.Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alive_share_download);
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + ALIVE_SHARE_PACKAGE)));
                } catch (Exception e) {
                    Log.e(TAG, "no store to download from");
                }
                // Runs on both paths, so the screen never stays open after a tap.
                finish();
            }
        });
    }
}
