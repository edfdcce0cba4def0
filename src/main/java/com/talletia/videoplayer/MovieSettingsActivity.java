/*
 * Settings screen for the video player that loads one of three preference layouts, picked by
 * feature flags, and keeps each setting in step with the "video_settings" shared preferences. For
 * each known key present in the loaded layout it first reads the stored value into the widget,
 * then attaches a listener that writes the new value back with commit. Under the TD_DIFF flag it
 * also listens for wired headset and Bluetooth A2DP connection broadcasts to enable or disable the
 * audio output switch, registering the receiver in onCreate and unregistering it in onDestroy. The
 * action bar's up button closes the screen.
 */
package com.talletia.videoplayer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.talletia.videoplayer.config.Features;
import com.talletia.videoplayer.config.VideoFeature;
import com.talletia.videoplayer.util.MovieUtils;
import com.talletia.videoplayer.util.Utils;

public class MovieSettingsActivity extends PreferenceActivity implements
        OnPreferenceChangeListener {
    private final String TAG = "Videoapp-MovieSettingsActivity";

    /**
     * Each preference field stays null when the loaded layout has no item with its key, and that
     * setting's setup is skipped.
     */
    private ListPreference mListPreference;
    private SwitchPreference mDisplayCapturePref;
    private CheckBoxPreference mAutoNextPref;
    private CheckBoxPreference mLoopPref;
    private SwitchPreference mAudioOutputPref;
    private ActionBar actionBar;

    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and theme come before super.onCreate, since both must be set before
        // the window content is created.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        // The theme helper in Utils chooses between its named light theme and the platform default
        // theme.
        boolean isEnable=Utils.UtilThemeZte.supportZTETheme(this);
        if (isEnable) {
			int style=Utils.UtilThemeZte.getZTEThemeStyle("Theme_ZTE_Light");
			setTheme(style);
			Log.e("zte_zte1", "zte_zte_orange1  qwu");
		} else {
			setTheme(android.R.style.Theme_DeviceDefault);
			Log.e("zte_zte2", "zte_zte_orange2  qwu");
		}
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        
        if (Features.VIDEO_FEATURE_TD_DIFF) {
            addPreferencesFromResource(R.layout.movie_settings_tddiff);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            registerReceiver(mheadsetListener, intentFilter);
        } else {
            // Otherwise a runtime feature lookup picks the autoplay variant or the plain layout.
            boolean isAutoPlayDiff = VideoFeature.GetFeature("ADD_AUTOPLAY_DIFF");
            if (isAutoPlayDiff) {
                addPreferencesFromResource(R.layout.movie_settings_autoplay_diff);
            } else {
                addPreferencesFromResource(R.layout.movie_settings);
            }
		}

        // Screen properties are loaded before dpToPixel is used, which turns 16 dp into side
        // padding for the list.
        Utils.initScreenProperty(getBaseContext());
        int margin;
        margin = Utils.dpToPixel(16);
        getListView().setPadding(margin, 0, margin, 0);
        actionBar = getActionBar();
        // Shows the up arrow; its tap arrives as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        Log.v(TAG, "oncreate MovieSettings activity");
        // Find the preference
        mListPreference = (ListPreference) findPreference("resumeplay");
        if (mListPreference != null) {
            // Load the entries/values for the list
            initResumePlaySetting(mListPreference);
            // Listen for preference changes
            mListPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object objValue) {
                    // The value is one of the entry values "0", "1" or "2" set in
                    // initResumePlaySetting and is stored as an int under "start_resume";
                    // returning true lets the list show the new choice.
                    int value = Integer.parseInt((String) objValue);
                    Log.e(TAG, "set " + value);
                    SharedPreferences share = getSharedPreferences("video_settings", MODE_PRIVATE);
                    Editor edit = share.edit();
                    if (edit != null) {
                        // Both edits go into one commit and the later put replaces the removal of
                        // the same key, so the key ends up holding the new value; the other
                        // listeners follow the same pattern.
                        edit.remove("start_resume");
                        edit.putInt("start_resume", value);
                        edit.commit();
                    }
                    return true;
                }
            });
        }

        mDisplayCapturePref = (SwitchPreference) findPreference("displaycapture");
        if (mDisplayCapturePref != null) {
            initSetDisplayCaptureButton(mDisplayCapturePref);
            mDisplayCapturePref
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @SuppressLint("NewApi") @Override
                        public boolean onPreferenceChange(Preference preference,
                                Object newValue) {
                            SwitchPreference cpref = (SwitchPreference) preference;
                            SharedPreferences setting = getSharedPreferences(
                                    "video_settings", MODE_PRIVATE);
                            // The new state comes from inverting the stored flag, which defaults
                            // to true as in initSetDisplayCaptureButton, instead of from newValue;
                            // the two agree because the switch was loaded from that same flag.
                            boolean beDisplayCapture = setting.getBoolean(
                                    "set_displaycapture",
                                    true);
                            Log.d("yzy", "set_displaycapture is "
                                    + beDisplayCapture);
                            beDisplayCapture = !beDisplayCapture;
                            cpref.setChecked(beDisplayCapture);
                            Editor editor = setting.edit();
                            if (editor != null) {
                                editor.remove("set_displaycapture");
                                editor.putBoolean(
                                        "set_displaycapture",
                                        beDisplayCapture);
                                editor.commit();
                            }
                            return true;
                        }
                    });
        }
        
        mAutoNextPref = (CheckBoxPreference) findPreference("autonext");
        if (mAutoNextPref != null) {
            initAutoNextSetting(mAutoNextPref);
            mAutoNextPref
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @SuppressLint("NewApi") @Override
                        public boolean onPreferenceChange(Preference preference,
                                Object newValue) {
                            SharedPreferences setting = getSharedPreferences(
                                    "video_settings", MODE_PRIVATE);
                            // isChecked still holds the state before the tap, because the
                            // framework calls this listener before applying the change, so
                            // inverting it gives the new state.
                            boolean autonext = ((CheckBoxPreference) preference)
                                    .isChecked();
                            autonext = !autonext;
                            ((CheckBoxPreference) preference)
                                    .setChecked(autonext);
                            Editor editor = setting.edit();
                            if (editor != null) {
                                editor.remove("autoplaynext");
                                editor.putBoolean("autoplaynext", autonext);
                                editor.commit();
                            }
                            return true;
                        }
                    });
        }
        
        mLoopPref= (CheckBoxPreference) findPreference("loop");
        if (mLoopPref != null) {
            initLoopSetting(mLoopPref);
            mLoopPref
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @SuppressLint("NewApi") @Override
                        public boolean onPreferenceChange(Preference preference,
                                Object newValue) {
                            SharedPreferences setting = getSharedPreferences(
                                    "video_settings", MODE_PRIVATE);
                            // Same pattern as auto-next: the pre-tap checked state is inverted and
                            // saved under "set_loop".
                            boolean loop = ((CheckBoxPreference) preference)
                                    .isChecked();
                            loop = !loop;
                            ((CheckBoxPreference) preference)
                                    .setChecked(loop);
                            Editor editor = setting.edit();
                            if (editor != null) {
                                editor.remove("set_loop");
                                editor.putBoolean("set_loop", loop);
                                editor.commit();
                            }
                            return true;
                        }
                    });
        }
        
        
        mAudioOutputPref = (SwitchPreference) findPreference("audiooutput");
        if (mAudioOutputPref != null) {
            initAudioOutputDevice(mAudioOutputPref);
            mAudioOutputPref
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @SuppressLint("NewApi") @Override
                        public boolean onPreferenceChange(Preference preference,
                                Object newValue) {
                            SwitchPreference cpref = (SwitchPreference) preference;
                            SharedPreferences setting = getSharedPreferences(
                                    "video_settings", MODE_PRIVATE);
                            // Inverts the stored choice, default false as in
                            // initAudioOutputDevice, to get the new speaker setting.
                            boolean beSpeaker = setting.getBoolean(
                                    "audiooutput",
                                    false);
                            Log.d("yzy", "set_beSpeaker is "
                                    + beSpeaker);
                            beSpeaker = !beSpeaker;
                            cpref.setChecked(beSpeaker);
                            Editor editor = setting.edit();
                            if (editor != null) {
                                editor.remove("audiooutput");
                                editor.putBoolean(
                                        "audiooutput",
                                        beSpeaker);
                                // MoviePlayer.setAudioDevice reads the int: 1 speaker, -1 default.
                                editor.putInt("audio_output", beSpeaker ? 1 : -1);
                                editor.commit();
                            }
                            return true;
                        }
                    });
        }
        
    }

    /**
     * Labels and values are built here rather than taken from XML; label i pairs with value "i",
     * so a stored 2 selects "2", the ask entry. A stored value outside 0 to 2 leaves the list
     * value as it was.
     */
    private void initResumePlaySetting(ListPreference listPreference) {
        String[] arrayStr = new String[3];
        arrayStr[0] = getString(R.string.yes);
        arrayStr[1] = getString(R.string.no);
        arrayStr[2] = getString(R.string.ask);
        listPreference.setEntries(arrayStr);

        String[] arrayStrValue = new String[3];
        arrayStrValue[0] = "0";
        arrayStrValue[1] = "1";
        arrayStrValue[2] = "2";
        listPreference.setEntryValues(arrayStrValue);
        int ret = MovieUtils.getSettingCfg_ResumePlay(this);
        Log.e(TAG, "get " + ret);
        switch (ret) {
        case 0:
            listPreference.setValue(arrayStrValue[0]);
            break;
        case 1:
            listPreference.setValue(arrayStrValue[1]);
            break;
        case 2:
            listPreference.setValue(arrayStrValue[2]);
            break;
        default:
            break;
        }
    }

    @SuppressLint("NewApi") 
    private void initAudioOutputDevice(SwitchPreference switchPreference) {
        // Speaker output counts as off unless a true value is stored.
        boolean bespeaker = false;
        SharedPreferences share = getSharedPreferences("video_settings", MODE_PRIVATE);
        if (share != null) {
            bespeaker = share.getBoolean("audiooutput", false);
        }
        switchPreference.setChecked(bespeaker);
    }

    private void initAutoNextSetting(CheckBoxPreference checkBoxpreference) {
        boolean autoNext = false;
        SharedPreferences share = getSharedPreferences("video_settings", MODE_PRIVATE);
        if (share != null) {
            // Auto-next is on by default when the key has never been written.
            autoNext = share.getBoolean("autoplaynext", true);
        }
        checkBoxpreference.setChecked(autoNext);
    }
    

    @SuppressLint("NewApi") 
    private void initSetDisplayCaptureButton(SwitchPreference switchPreference) {
        // Display capture defaults to on, the same default its change listener uses, so the switch
        // and the stored flag start out agreeing.
        boolean beDisplay = false;
        SharedPreferences share = getSharedPreferences("video_settings", MODE_PRIVATE);
        if (share != null) {
            beDisplay = share.getBoolean("set_displaycapture", true);
        }
        switchPreference.setChecked(beDisplay);
    }
    
    private void initLoopSetting(CheckBoxPreference checkBoxpreference) {
        // Loop defaults to off when nothing is stored.
        boolean loop = false;
        SharedPreferences share = getSharedPreferences("video_settings", MODE_PRIVATE);
        if (share != null) {
            loop = share.getBoolean("set_loop", false);
        }
        checkBoxpreference.setChecked(loop);
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled, by closing the activity; other items return false so the
        // framework can handle them.
        boolean handled = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    @Override
    protected void onStart() {
        // onStart, onResume, onPause and onStop only pass through to the superclass.
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the flag check in onCreate; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        if (Features.VIDEO_FEATURE_TD_DIFF) {
            unregisterReceiver(mheadsetListener);
        }
        super.onDestroy();
    }

    /**
     * Created with the activity, so it already exists when onCreate registers it. It turns the
     * audio output switch on while a wired headset or A2DP device is connected and off when one
     * goes away.
     */
    private BroadcastReceiver mheadsetListener = new BroadcastReceiver() {
        @SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                Log.v(TAG,
                        "ACTION_HEADSET_PLUG"
                                + "\uff1astate"
                                + intent.getIntExtra("state", 0));
                // Only state 0 (unplugged) and state 1 (plugged) change the switch; a missing
                // extra or any other value leaves it as it is.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        Log.d(TAG, "headset pluged out");
                        mAudioOutputPref.setEnabled(false);
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        Log.d(TAG, "headset pluged in");
                        mAudioOutputPref.setEnabled(true);
                    }
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra reads as 0, which is STATE_DISCONNECTED, and disables the
                // switch; connecting and disconnecting states change nothing.
                int newstate = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                if (newstate == BluetoothA2dp.STATE_CONNECTED) {
                    mAudioOutputPref.setEnabled(true);
                } else if (newstate == BluetoothA2dp.STATE_DISCONNECTED) {
                    mAudioOutputPref.setEnabled(false);
                }
            }
        }
    };
}
