/*
 * Reads the launching intent's data uri and extras, builds the player, and from then on forwards
 * each callback to it, so mPlayer must exist before any other method runs. Menu items are shown
 * according to the controller's flags and routed either to the player or to the thin wrapper
 * methods at the end. The call-state listener lives from onCreate to onDestroy and drives
 * setPauseInCall.
 */
package com.talletia.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

import com.talletia.videoplayer.config.Features;
import com.talletia.videoplayer.data.VideoCursor;
import com.talletia.videoplayer.util.MovieUtils;

/**
 * Full-screen player screen: builds the MoviePlayer for the intent's video and hands it the
 * lifecycle, keys, configuration changes and call state.
 */
public class MovieActivity extends Activity implements ActionbarMenuOverlay.Listener {
    private MoviePlayer mPlayer;
    private Uri mUri;
    private TelephonyManager mTelephonyManager;

    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Passes true while the phone rings or a call is off-hook, and false once the state is
            // idle again.
            mPlayer.setPauseInCall(state != TelephonyManager.CALL_STATE_IDLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_view);
        // With a hardware menu key the overlay draws its own title row instead of the action bar.
        if (MovieUtils.hasHardwareMenuKey && getActionBar() != null) {
            getActionBar().hide();
        }
        Intent intent = getIntent();
        mUri = intent.getData();
        MovieUtils.markStreaming(mUri);
        MovieUtils.checkFileAttachted(mUri);
        // A position handed over (by the floating window) resumes like a saved state.
        if (savedInstanceState == null && intent.hasExtra("videopos")) {
            savedInstanceState = new Bundle();
            savedInstanceState.putInt("video-position", intent.getIntExtra("videopos", 0));
        }
        mPlayer = new MoviePlayer(findViewById(R.id.movie_view_root), this, intent,
                savedInstanceState, true);
        String bucket = intent.getStringExtra("folderbucket");
        int sort = intent.getIntExtra("sortorder", 0);
        // Without listmode the player gets no cursor. With listmode, folderbucket selects the
        // folder cursor, otherwise getCursor is used, both in sortorder. For example, listmode
        // true, no bucket, sortorder 0 and position 3 give getCursor(this, 0) starting at item 3.
        mPlayer.setListCursor(!intent.getBooleanExtra("listmode", false) ? null
                : bucket == null ? VideoCursor.getCursor(this, sort)
                : VideoCursor.getFolderPopupCursor(this, bucket, sort),
                intent.getIntExtra("position", 0));
        mPlayer.initScreenBrightness();
        mPlayer.setAudioDevice();
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The listener calls mPlayer, so it is registered only after the player has been built.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public MoviePlayer getPlayer() {
        return mPlayer;
    }

    public Uri getMovieUri() {
        return mUri;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.movie, menu);
        ((MovieActionbarMenu) menu.findItem(R.id.actionbar_menu_provider).getActionProvider())
                .setListener(this);
        // The second menu is inflated into the same Menu, so both sets of items appear together
        // and are handled by onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.video_play_popupmenu, menu);
        return true;
    }

    // Each item shows only where the player allows it for the current video.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MovieControllerOverlay c = mPlayer.getController();
        menu.findItem(R.id.play_menu_share).setVisible(c.mCanShare);
        menu.findItem(R.id.play_menu_delete).setVisible(c.mCanDel);
        menu.findItem(R.id.play_menu_clip).setVisible(c.mCanClip && Features.VIDEO_FEATURE_TRIM);
        menu.findItem(R.id.play_menu_goto).setVisible(c.mStreamGoto);
        menu.findItem(R.id.play_menu_srssettings).setVisible(MovieUtils.checkSrsPackage(this));
        return true;
    }

    // A closed menu panel is not shown again unless the menu is built anew.
    @Override
    public void onOptionsMenuClosed(Menu menu) {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.play_menu_share:
                // The share item's action provider must be a ShareActionProvider, or this cast
                // throws.
                shareCurrentVideo((ShareActionProvider) item.getActionProvider());
                return true;
            case R.id.play_menu_delete:
                delCurrentVideo();
                return true;
            case R.id.play_menu_clip:
                startVideoTrim();
                return true;
            case R.id.play_menu_goto:
                mPlayer.doStreamGoto();
                return true;
            case R.id.play_menu_settings:
                openSettings();
                return true;
            case R.id.play_menu_srssettings:
                mPlayer.startSRS();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.onResume();
    }

    @Override
    protected void onPause() {
        // The player is told before super, while onResume tells it after super.
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mPlayer.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The call listener is removed first, so no call-state callback reaches the player after
        // its onDestroy.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mPlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super, so the player's entries go into the same bundle that is later given
        // back to onCreate and on to the MoviePlayer constructor.
        mPlayer.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPlayer.onScreenChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player handles keys first; only keys it does not consume reach the default handling.
        return mPlayer.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mPlayer.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    public void delCurrentVideo() {
        mPlayer.delCurrentVideo();
    }

    public void shareCurrentVideo(ShareActionProvider provider) {
        mPlayer.shareCurrentVideo(provider);
    }

    public void doScreenShot() {
        mPlayer.saveScreenHot();
    }

    public void onLock() {
        mPlayer.getController().setLocked(true);
    }

    public void startVideoTrim() {
        mPlayer.getController().startVideoTrim();
    }

    public void startDolby() {
        mPlayer.startDolby();
    }

    public void openSettings() {
        MovieUtils.openSettings(this);
    }
}
