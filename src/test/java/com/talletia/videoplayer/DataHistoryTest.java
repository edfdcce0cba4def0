/*
 * Drives the stream history screen and the video settings page under Robolectric. Each history
 * test stores entries with addHistory on the application context and opens HistoryActivity through
 * open(). It then acts on the list by click, long click or the action-mode delete item. The last
 * test changes settings through their change listeners and reads them back through
 * VideoSettingConfig. It then closes the library screen with the TD flag raised and checks the
 * stored history.
 */
package com.talletia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.talletia.videoplayer.diffTD.HistoryActivity;
import com.talletia.videoplayer.diffTD.VideoParamSettingPage;
import com.talletia.videoplayer.diffTD.VideoSettingConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataHistoryTest {
    /**
     * Application context that addHistory writes through before any activity exists, so the screen
     * that opens later reads what the test stored.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Gives each index its own stream address, so rows can be told apart by URL.
     */
    private static String url(int i) {
        return "http://example.com/stream" + i + ".mp4";
    }

    /**
     * Runs the full create, start and resume cycle, then idles the main looper so work posted
     * during set-up has run before the test reads the adapter.
     */
    private HistoryActivity open() {
        HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return h;
    }

    /**
     * Each adapter item is a map, and the row's address sits under the "URL" key.
     */
    private static String row(ListView l, int i) {
        return (String) ((Map<?, ?>) l.getAdapter().getItem(i)).get("URL");
    }

    @Test
    public void tapPlaysTheRow() {
        HistoryActivity.addHistory(ctx, url(0));
        HistoryActivity.addHistory(ctx, url(1));
        HistoryActivity h = open();
        // After url(0) and then url(1) are added, tapping position 1 must play url(0), so the list
        // shows the newest entry first.
        h.getListView().performItemClick(null, 1, 1);
        Intent play = shadowOf(h).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.parse(url(0)), play.getData());
    }

    @Test
    public void selectAndDelete() {
        for (int i = 0; i < 3; i++) {
            HistoryActivity.addHistory(ctx, url(i));
        }
        HistoryActivity h = open();
        ListView list = h.getListView();
        // The long click on row 0 starts selection mode and selects that row, so the later tap on
        // row 2 adds it to the selection instead of playing it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.performItemClick(null, 2, 2);
        // Shown newest first, the rows are url(2), url(1), url(0). Deleting rows 0 and 2 must
        // leave the single middle row, url(1).
        h.onActionItemClicked(null, new org.robolectric.fakes.RoboMenuItem(R.id.history_action_confirm_delete));
        // Idle so work the delete posted to the main thread has run before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(url(1), row(list, 0));
    }

    @Test
    public void longPressInSelectionModeAddsToTheSelection() {
        for (int i = 0; i < 3; i++) {
            HistoryActivity.addHistory(ctx, url(i));
        }
        HistoryActivity h = open();
        ListView list = h.getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // A second long click while selecting adds row 2, and the tap on row 1 also selects, so no
        // player may start.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(h).getNextStartedActivity());
        // All three rows are now selected, and deleting every row is expected to finish the
        // screen.
        h.onActionItemClicked(null, new org.robolectric.fakes.RoboMenuItem(R.id.history_action_confirm_delete));
        assertTrue(h.isFinishing());
    }

    @Test
    public void settingsSavedAndClearHistoryOnLibraryClose() {
        HistoryActivity.addHistory(ctx, url(1));
        VideoParamSettingPage p = Robolectric.buildActivity(VideoParamSettingPage.class).setup().get();
        for (String key : new String[] { "loop", "clear_history" }) {
            Preference pref = p.findPreference(key);
            // Each listener is given null as the new value, and each checkbox is expected to end
            // up checked.
            pref.getOnPreferenceChangeListener().onPreferenceChange(pref, null);
            assertTrue(((CheckBoxPreference) pref).isChecked());
        }
        ListPreference audio = (ListPreference) p.findPreference("audio_output");
        // The list value arrives as the string "2" and is read back below as the int 2.
        audio.getOnPreferenceChangeListener().onPreferenceChange(audio, "2");
        assertTrue(VideoSettingConfig.getVideoLoopSetting(ctx));
        assertEquals(2, VideoSettingConfig.getAudioOutputDevice(ctx));

        ActivityController<VideoBrowserActivity> lib = Robolectric.buildActivity(VideoBrowserActivity.class).setup();
        // The static flag is raised only around the close and lowered right after, so its value
        // does not carry into other tests.
        VideoUtils.VIDEO_FEATURE_TD_DIFF = true;
        lib.pause().stop().destroy();
        VideoUtils.VIDEO_FEATURE_TD_DIFF = false;
        // Slot url29 of history_preference is expected to be empty once the library screen has
        // closed with the flag on.
        assertNull(ctx.getSharedPreferences("history_preference", 0).getString("url29", null));
    }
}
