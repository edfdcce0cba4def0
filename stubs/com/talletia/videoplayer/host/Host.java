// Stands in for the device: SD card with the shipped videos, its media provider rows and the media player's knowledge of them.
package com.talletia.videoplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Host {
    /** The shipped videos, relative to the SD card root (and to host/media/ on the class path). */
    public static final String[] VIDEOS = {
        "Movies/Sea_Waves.mp4", "Movies/City_Lights.mp4", "DCIM/Camera/VID_20240512_093000.mp4" };
    public static MediaProvider provider;
    public static File sdcard;
    public static final List<Uri> uris = new ArrayList<>();

    private Host() {}

    /** Sets up the SD card holding the given VIDEOS (all when none are named) and the media rows for them. */
    public static void setUp(String... videos) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File internal = Environment.getExternalStorageDirectory();
        sdcard = new File(internal.getParentFile(), "sdcard1");
        StorageManager sm = context.getSystemService(StorageManager.class);
        shadowOf(sm).resetStorageVolumeList();
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("emulated", internal, "Phone storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sdcard1", sdcard, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 96);
            ReflectionHelpers.setField(shadow, "videoHeight", 64);
        });
        provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
        uris.clear();
        for (String v : videos.length == 0 ? Arrays.asList(VIDEOS) : Arrays.asList(videos)) {
            File f = new File(sdcard, v);
            f.getParentFile().mkdirs();
            try (InputStream in = Host.class.getResourceAsStream("media/" + v)) {
                Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            f.setLastModified(System.currentTimeMillis() - 60000L * uris.size()); // newest first in VIDEOS order
            Uri uri = provider.scan(f);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) MediaProvider.durationOf(f), 0);
            for (DataSource ds : new DataSource[] { DataSource.toDataSource(context, uri),
                    DataSource.toDataSource(f.getAbsolutePath()),
                    DataSource.toDataSource(context, Uri.fromFile(f)) }) {
                ShadowMediaPlayer.addMediaInfo(ds, info);
            }
            uris.add(uri);
        }
    }

    /** The row URI of the n-th video set up, content://media/external/video/media/<id>. */
    public static Uri uri(int n) {
        return uris.get(n);
    }
}
