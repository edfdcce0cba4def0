package com.talletia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.videoplayer.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void libraryListsBothVideosInItsAllTab() throws Exception {
        Host.setUp("Movies/Sea_Waves.mp4", "Movies/City_Lights.mp4");
        VideoBrowserActivity activity = Robolectric.buildActivity(VideoBrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
        ListView list = activity.getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.video_title);
            if (title != null) titles.add(title.getText().toString());
        }
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Sea_Waves", "City_Lights")));
        assertEquals(2, titles.size());
    }

    @Test
    public void applicationStartReadsTheVideoFeatureFlags() {
        VideoUtils.VIDEO_FEATURE_ZOOM = false;
        VideoPlayerAppImpl app = (VideoPlayerAppImpl) RuntimeEnvironment.getApplication();
        app.initVideoFeature(app);
        assertTrue(VideoUtils.VIDEO_FEATURE_ZOOM);
    }
}
