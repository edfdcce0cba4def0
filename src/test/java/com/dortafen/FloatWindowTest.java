/*
 * Robolectric tests of the floating video window. Each test starts FloatVideoWindowService with a
 * video uri and the position, sortorder, videopos and listmode extras. It then idles the paused
 * main looper so playback can advance, and inspects the FloatingWindow through its getters and
 * through private fields read by reflection. They cover adding and replacing the window, cleanup
 * on close, the control overlay, list navigation, the return to MovieActivity, end-of-video and
 * audio-focus behavior, and the two activities that start the service or write its settings.
 */
package com.dortafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.talletia.videoplayer.MovieActivity;
import com.talletia.videoplayer.R;
import com.talletia.videoplayer.control.VideoView;
import com.talletia.videoplayer.host.Host;
import com.talletia.videoplayer.util.MovieUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    // Sorted by name (sortorder 1) the rows are City_Lights, Sea_Waves, VID_20240512_093000.
    private static final int BY_NAME = 1;
    private Application app;
    private ServiceController<FloatVideoWindowService> controller;
    private FloatVideoWindowService service;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Puts the extras that the service, TipsDialog and SettingFloatWindow read: position is the
     * row in the name-sorted list and videopos the start offset in ms.
     */
    private Intent extras(Intent intent, int position, int videopos, boolean listmode) {
        return intent.putExtra("position", position).putExtra("sortorder", BY_NAME)
                .putExtra("videopos", videopos).putExtra("listmode", listmode);
    }

    private FloatingWindow start(int video, int position, int videopos, boolean listmode) {
        Intent intent = extras(new Intent(app, FloatVideoWindowService.class).setData(Host.uri(video)),
                position, videopos, listmode);
        // create followed by startCommand with flags 0 and startId 1 runs the service's
        // onStartCommand as a first start would.
        controller = Robolectric.buildService(FloatVideoWindowService.class, intent).create().startCommand(0, 1);
        service = controller.get();
        // Runs the work the start posted to the main looper before the window is read.
        idle(0);
        return FloatVideoWindowService.getFloatingWindow();
    }

    private static void idle(long ms) {
        // Advances the paused looper's clock by ms and runs every message due by then; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View view(FloatingWindow w, int id) {
        // itemLayout is the window's private root view; controls are looked up inside it by id.
        return ((View) ReflectionHelpers.getField(w, "itemLayout")).findViewById(id);
    }

    private static int icon(FloatingWindow w) {
        // The resource id the pause button's current drawable was created from, which lets tests
        // tell the play and pause icons apart.
        return shadowOf(w.getPauseView().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void serviceAddsTheWindowAndPlaysFromVideopos() {
        FloatingWindow w = start(1, 0, 1000, false);
        // The shadow window manager lists the views added to it, which shows whether the service
        // attached the window's root.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        assertTrue(views.contains(ReflectionHelpers.getField(w, "itemLayout")));
        assertTrue(w.getFloatVideoView().isPlaying());
        assertTrue(w.getFloatVideoView().getCurrentPosition() >= 1000);
        // Not in list mode, so the next control is hidden.
        assertEquals(View.INVISIBLE, view(w, R.id.next_imageview).getVisibility());
    }

    @Test
    public void aSecondStartReplacesTheWindowAndItsVideo() {
        FloatingWindow w = start(1, 0, 0, false);
        Object first = ReflectionHelpers.getField(w, "itemLayout");
        VideoView firstVideo = w.getFloatVideoView();
        // withIntent swaps the intent, and startCommand with startId 2 delivers it to the running
        // service as a second startService would.
        controller.withIntent(extras(new Intent(app, FloatVideoWindowService.class).setData(Host.uri(2)), 2, 0, false)).startCommand(0, 2);
        idle(0);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        // The old root must be gone from the window manager and its video stopped, while the same
        // window object now plays the new one.
        assertFalse(views.contains(first));
        assertFalse(firstVideo.isPlaying());
        assertTrue(w.getFloatVideoView().isPlaying());
    }

    @Test
    public void closeLeavesNoPositionPollProgressReceiverOrCallListener() {
        FloatingWindow w = start(1, 0, 0, false);
        view(w, R.id.close_imageview).performClick();
        controller.destroy(); // as the system does after stopService
        Handler handler = ReflectionHelpers.getField(w, "handler");
        // After close and destroy, no position check may still be queued on the window's handler,
        // no receiver for the progress broadcast may be registered and no phone state listener may
        // remain.
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(w, "mPlayPositionChecker")));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.android.media.progressupdate")));
        // Reads a private field of the shadow telephony manager that holds the listeners still
        // registered.
        Map<?, ?> calls = ReflectionHelpers.getField(shadowOf(service.getSystemService(TelephonyManager.class)), "phoneStateRegistrations");
        assertTrue(calls.isEmpty());
    }

    @Test
    public void tapOnTheVideoShowsAndHidesTheControls() {
        FloatingWindow w = start(1, 0, 0, false);
        idle(3200); // paused at the end, so a press on play reloads the video
        View root = (View) ReflectionHelpers.getField(w, "itemLayout");
        // Measured and laid out at 192 by 128 so the touches at (50,50) land inside the view.
        root.measure(View.MeasureSpec.makeMeasureSpec(192, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(128, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 192, 128);
        // First pass: a tap shows the top bar, then the play press restarts the video. Second
        // pass: another tap hides the bar again.
        for (int visibility : new int[] { View.VISIBLE, View.GONE }) {
            long t = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
            // Gives the window's tap handling 400 ms to act before the bar is checked.
            idle(400);
            assertEquals(visibility, view(w, R.id.top_tool).getVisibility());
            view(w, R.id.pause_imageview).performClick();
        }
    }

    @Test
    public void prevAndNextWrapAroundTheList() {
        FloatingWindow w = start(1, 0, 0, true);
        // From row 0, previous wraps to the last row, 2, which is uri(2); next from there wraps
        // back to row 0, uri(1).
        view(w, R.id.previous_imageview).performClick();
        idle(0);
        assertEquals(Host.uri(2), ReflectionHelpers.getField(w, "mUri"));
        assertEquals(2, service.getCursorPosition());
        view(w, R.id.next_imageview).performClick();
        idle(0);
        assertEquals(Host.uri(1), ReflectionHelpers.getField(w, "mUri"));
        assertTrue(w.getFloatVideoView().isPlaying());
    }

    @Test
    public void backToFullScreenResumesAtThePosition() {
        FloatingWindow w = start(1, 0, 0, true);
        view(w, R.id.next_imageview).performClick();
        // 1200 ms of playback, so the videopos handed over should be at least 1000.
        idle(1200);
        view(w, R.id.go_fullview).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), started.getComponent().getClassName());
        // Next from row 0 lands on row 1, uri(0), and those are the values MovieActivity receives.
        assertEquals(Host.uri(0), started.getData());
        assertEquals(1, started.getIntExtra("position", -1));
        int videopos = started.getIntExtra("videopos", 0);
        assertTrue(videopos >= 1000);

        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, started).setup().get();
        idle(0);
        // MovieActivity, started from that intent, must seek to at least the handed-over position.
        assertTrue(((VideoView) movie.findViewById(R.id.surface_view)).getCurrentPosition() >= videopos);
    }

    @Test
    public void endOfVideoPlaysTheNextWithAutoNextAndPlayResumesIt() {
        FloatingWindow w = start(1, 0, 0, true);
        // With autoplaynext not turned off, the end of uri(1) moves on to the next row, uri(0),
        // which plays.
        idle(3200);
        assertEquals(Host.uri(0), ReflectionHelpers.getField(w, "mUri"));
        assertTrue(w.getFloatVideoView().isPlaying());
        // Two presses pause and then resume; 100 ms later the position must have moved past the
        // paused one.
        view(w, R.id.pause_imageview).performClick();
        int paused = w.getFloatVideoView().getCurrentPosition();
        view(w, R.id.pause_imageview).performClick();
        idle(100);
        assertTrue(w.getFloatVideoView().getCurrentPosition() > paused);
    }

    @Test
    public void endOfVideoRewindsAndPausesWithoutAutoNext() {
        // autoplaynext is turned off before the service starts.
        app.getSharedPreferences("video_settings", 0).edit().putBoolean("autoplaynext", false).commit();
        FloatingWindow w = start(1, 0, 0, true);
        idle(3200);
        assertEquals(Host.uri(1), ReflectionHelpers.getField(w, "mUri"));
        assertFalse(w.getFloatVideoView().isPlaying());
        // The window stays on uri(1), paused near the start, with the floatwindow_play_selector
        // icon.
        assertTrue(w.getFloatVideoView().getCurrentPosition() < 1000);
        assertEquals(R.drawable.floatwindow_play_selector, icon(w));
    }

    @Test
    public void focusLossPausesAndShowsPlayThatResumesAtTheFirstPress() {
        FloatingWindow w = start(1, 0, 0, false);
        // Delivers a transient focus loss straight to the listener the service gave with its last
        // focus request.
        shadowOf(service.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(w.getFloatVideoView().isPlaying());
        // After a focus loss the icon is ic_play_normal_02, not the floatwindow_play_selector
        // shown after a video ends.
        assertEquals(R.drawable.ic_play_normal_02, icon(w));
        view(w, R.id.pause_imageview).performClick();
        assertTrue(w.getFloatVideoView().isPlaying());
    }

    @Test
    public void tipsDialogOkStartsTheServiceWithTheSameExtras() {
        Intent intent = extras(new Intent(app, TipsDialog.class).setData(Host.uri(2)), 2, 700, true)
                .putExtra("folderbucket", "614522179");
        TipsDialog tips = Robolectric.buildActivity(TipsDialog.class, intent).setup().get();
        ((CheckBox) tips.findViewById(R.id.checkBox1)).setChecked(true);
        tips.findViewById(R.id.button1).performClick();

        Intent service = shadowOf(tips).getNextStartedService();
        assertEquals(FloatVideoWindowService.class.getName(), service.getComponent().getClassName());
        assertEquals(Host.uri(2), service.getData());
        for (String key : new String[] { "position", "sortorder", "videopos" }) {
            // The different defaults, -1 and -2, make a missing extra fail the comparison instead
            // of matching.
            assertEquals(key, intent.getIntExtra(key, -1), service.getIntExtra(key, -2));
        }
        assertTrue(service.getBooleanExtra("listmode", false));
        assertEquals("614522179", service.getStringExtra("folderbucket"));
        assertTrue(app.getSharedPreferences("config", 0).getBoolean("SELECT", false));
        assertTrue(tips.isFinishing());
    }

    @Test
    public void settingWritesAutoNextAndReturnsWithTheList() {
        Intent intent = extras(new Intent(app, SettingFloatWindow.class).setData(Host.uri(0)), 1, 500, true)
                .putExtra("folderbucket", "614522179");
        SettingFloatWindow setting = Robolectric.buildActivity(SettingFloatWindow.class, intent).setup().get();
        ((CheckBox) setting.findViewById(R.id.checkBox1)).setChecked(false);
        // Back after unchecking must save autoplaynext as off and start an activity that carries
        // the list extras.
        setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(MovieUtils.getSettingCfg_AutoPlayNext(app));
        Intent movie = shadowOf(setting).getNextStartedActivity();
        assertEquals(BY_NAME, movie.getIntExtra("sortorder", -1));
        assertTrue(movie.getBooleanExtra("listmode", false));
        assertEquals("614522179", movie.getStringExtra("folderbucket"));
    }
}
