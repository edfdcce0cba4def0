/*
 * Preference screen that lets the user set video playback options and keeps them in the
 * "video_settings" SharedPreferences file rather than the default preferences. onCreate inflates
 * the screen; then each fill or init method loads the stored value into its preference, sets its
 * summary and turns off the preference's own persistence. User changes arrive at
 * onPreferenceChange, which writes the new value to "video_settings" and refreshes the summary
 * itself. The APN choice works differently: fillApnList reads carrier rows from the telephony
 * provider into mApnList, and a change looks up the picked entry there and writes its row id to
 * the preferred-APN URI.
 */
package com.talletia.videoplayer.diffTD;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.provider.Telephony;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.talletia.videoplayer.R;

import java.util.ArrayList;

/*
 *流媒体配置页面
 */
public class VideoParamSettingPage extends PreferenceActivity implements
        OnPreferenceChangeListener {
    private final String TAG = "VideoParamSettingPage";
    private ActionBar actionBar;
    public static final String APN_ID = "apn_id";
    public static final String RESTORE_CARRIERS_URI = "content://telephony/carriers/restore";

    public static final String PREFERRED_APN_URI = "content://telephony/carriers/preferapn";

    /**
     * Telephony provider URI whose first row's _ID is the preferred APN; getSelectedApnKey reads
     * it and setSelectedApnKey updates it.
     */
    private static final Uri PREFERAPN_URI = Uri
            .parse(PREFERRED_APN_URI);

    /**
     * Row id of the preferred APN, set by fillApnList from the provider and by setSelectedApnKey
     * on change.
     */
    private String mSelectedKey;

    /**
     * Column positions match the order of the projection built in fillApnList.
     */
    private static final int ID_INDEX = 0;
    private static final int NAME_INDEX = 1;
    private static final int APN_INDEX = 2;
    private static final int TYPES_INDEX = 3;

    /**
     * One carrier row kept for the APN list: key is the row _ID, apn is the list entry value, and
     * name is the shown entry and summary.
     */
    private class ApnData {
        public String key;
        public String name;
        public String apn;
        public String type;
    }

    /**
     * Stays null until fillApnList runs; onPreferenceChange searches it when the data connection
     * changes.
     */
    ArrayList<ApnData> mApnList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar feature is requested before any content is added, since window features
        // cannot be requested afterwards.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.layout.setting_main);

        actionBar = getActionBar();

        // Shows the up affordance; pressing it reaches onOptionsItemSelected, which finishes the
        // activity.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);

        // Each preference is wired only if the inflated screen contains its key; the casts assume
        // the layout declares these keys as ListPreference and CheckBoxPreference.
        Preference preferenceAudioOutput = findPreference(ParamSetting.PREF_AUDIO_OUTPUT);
        if (preferenceAudioOutput != null) {
            preferenceAudioOutput.setOnPreferenceChangeListener(this);
            fillAudioOutputList((ListPreference) preferenceAudioOutput);

        }

        /* CheckBoxPreferense start */
        Preference preferenceLoop = findPreference("loop");
        if (preferenceLoop != null) {
            preferenceLoop.setOnPreferenceChangeListener(this);
            initLoopSetting((CheckBoxPreference) preferenceLoop);
        }

        Preference preferenceClearHistory = findPreference("clear_history");
        if (preferenceClearHistory != null) {
            preferenceClearHistory.setOnPreferenceChangeListener(this);
            initClearHistorySetting((CheckBoxPreference) preferenceClearHistory);
        }
    }

    /**
     * Values are the ActivityInfo orientation constants as strings, paired by position with the
     * names in video_orientation_array, so that array must list sensor, landscape and portrait in
     * that order.
     */
    protected void fillOrientationList(ListPreference pListPreference) {
        int orientation_name_array = R.array.video_orientation_array;
        String orientation_value_array[] = {
                "" + ActivityInfo.SCREEN_ORIENTATION_SENSOR,
                "" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                "" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        };

        // The SENSOR default applies when nothing has been stored under "video_orientation".
        int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        SharedPreferences s = getSharedPreferences("video_settings", 0);
        if (s != null) {
            orientation = s.getInt("video_orientation",
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        if (pListPreference != null) {
            pListPreference.setEntries(orientation_name_array);
            pListPreference.setEntryValues(orientation_value_array);
            pListPreference.setValue("" + orientation);
            // Not persistent, so the ListPreference never writes to the default preferences; the
            // value lives only in "video_settings" and is saved by onPreferenceChange.
            pListPreference.setPersistent(false);

            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                    pListPreference.setSummary(R.string.video_orientation_default);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    pListPreference.setSummary(R.string.video_orientation_land);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    pListPreference.setSummary(R.string.video_orientation_port);
                    break;
                // A stored value outside the three constants still sets the value but leaves the
                // summary unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Shows the stored "loop" flag (false when absent) in the checkbox and picks the on or off
     * summary to match.
     */
    protected void initLoopSetting(CheckBoxPreference pCheckBoxPreference) {
        boolean loop = false;

        SharedPreferences s = getSharedPreferences("video_settings", 0);
        if (s != null) {
            loop = s.getBoolean("loop", false);
        }

        pCheckBoxPreference.setChecked(loop);

        if (loop)
            pCheckBoxPreference.setSummary(R.string.loop_on);
        else
            pCheckBoxPreference.setSummary(R.string.loop_off);
    }

    /**
     * Stored codes -1, 1 and 2 map by position to the entries of audio_output_device_array, with
     * summaries for default, speaker and headset; -1 is used when "audio_output" is absent.
     */
    protected void fillAudioOutputList(ListPreference pListPreference) {
        String audio_output_value_array[] = {
                "-1", "1", "2"
        };

        int audio_output_name_array = R.array.audio_output_device_array;

        int audio_output = -1 ;

        SharedPreferences s = getSharedPreferences("video_settings", 0);
        if (s != null) {
            audio_output = s.getInt("audio_output",
                    -1);
        }

        if (pListPreference != null) {
            pListPreference.setEntries(audio_output_name_array);
            pListPreference.setEntryValues(audio_output_value_array);
            pListPreference.setValue("" + audio_output);
            pListPreference.setPersistent(false);

            switch (audio_output) {
                case -1:
                    pListPreference.setSummary(R.string.audio_output_default);
                    break;
                case 1:
                    pListPreference.setSummary(R.string.audio_output_speaker);
                    break;
                case 2:
                    pListPreference.setSummary(R.string.audio_output_headset);
                    break;
                // Any other stored code, for example 3, sets the value string "3", which matches
                // no entry, and leaves the summary unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Only the checked state is set here; this checkbox gets no summary.
     */
    private void initClearHistorySetting(CheckBoxPreference preferenceClearHistory) {
        boolean clearhistory = false;
        SharedPreferences s = getSharedPreferences("video_settings", 0);
        if (s != null)
            clearhistory = s.getBoolean("clear_history", false);

        preferenceClearHistory.setChecked(clearhistory);
    }

    /**
     * Builds the APN choice list from carrier rows whose numeric column equals the
     * gsm.sim.operator.numeric system property; an unset property gives numeric="" in the
     * selection.
     */
    protected void fillApnList(ListPreference pListPreference) {
        final String NUMERIC = "numeric=\""
                + SystemProperties.get("gsm.sim.operator.numeric", "") + "\"";
        final String[] record = {
                Telephony.Carriers._ID, Telephony.Carriers.NAME,
                Telephony.Carriers.APN, Telephony.Carriers.TYPE
        };

        // managedQuery ties the cursor to the activity lifecycle; the loop below walks every row
        // from first to last.
        Cursor cursor = managedQuery(Telephony.Carriers.CONTENT_URI, record, NUMERIC,
                null, Telephony.Carriers.DEFAULT_SORT_ORDER);

        mApnList = new ArrayList<ApnData>();
        cursor.moveToFirst();
        // The preferred APN id is looked up before the loop so that the matching row can set the
        // initial value and summary.
        mSelectedKey = getSelectedApnKey();

        String strDefaultKey = "";
        String strDefaultSummary = "";
        while (!cursor.isAfterLast()) {
            ApnData apnData = new ApnData();

            apnData.key = cursor.getString(ID_INDEX);
            apnData.name = cursor.getString(NAME_INDEX);
            apnData.apn = cursor.getString(APN_INDEX);
            apnData.type = cursor.getString(TYPES_INDEX);

            // Only rows whose type is exactly "mms" are dropped; a null type or a combined value
            // such as "default,mms" is kept.
            boolean notMmsType = false;
            if (apnData.type != null && apnData.type.equals("mms"))
                notMmsType = false;
            else
                notMmsType = true;

            if (notMmsType) {
                // The value is the APN string, not the id; if no row matches the preferred id,
                // both value and summary stay "".
                if (mSelectedKey != null && mSelectedKey.equals(apnData.key)) {
                    strDefaultKey = apnData.apn;
                    strDefaultSummary = apnData.name;
                }
                mApnList.add(apnData);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // The two arrays are filled in the same order, so entry i names the row whose apn is value
        // i.
        int valuesapn = mApnList.size();
        String apnNameSet[] = new String[valuesapn];
        String apnValueSet[] = new String[valuesapn];
        for (int i = 0; i < mApnList.size(); i++) {
            apnNameSet[i] = mApnList.get(i).name;
            apnValueSet[i] = mApnList.get(i).apn;
        }

        if (pListPreference != null) {
            pListPreference.setEntries(apnNameSet);
            pListPreference.setEntryValues(apnValueSet);
            pListPreference.setValue(strDefaultKey);
            pListPreference.setSummary(strDefaultSummary);
            pListPreference.setPersistent(false);
        }
    }

    /**
     * Returns the _ID from the first row of the preferred-APN URI, or null when that query returns
     * no rows.
     */
    private String getSelectedApnKey() {
        String key = null;

        final String[] record = {
            Telephony.Carriers._ID
        };
        Cursor cursor = managedQuery(PREFERAPN_URI, record, null, null,
                Telephony.Carriers.DEFAULT_SORT_ORDER);
        int num = cursor.getCount();
        if (num > 0) {
            cursor.moveToFirst();
            key = cursor.getString(0);
        }

        cursor.close();

        return key;
    }

    /**
     * Records the id locally and writes it under apn_id to the preferred-APN URI; the key is empty
     * when the picked value matched no list row.
     */
    private void setSelectedApnKey(String key) {
        mSelectedKey = key;

        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(APN_ID, mSelectedKey);
        resolver.update(PREFERAPN_URI, values, null, null);
    }

    /**
     * Only the action bar home item is handled, which closes the page; other items return false so
     * they pass on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean bHandled = false;
        if (itemId == android.R.id.home) {
            finish();
            bHandled = true;
        }
        return bHandled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true only for the data connection key, which lets the framework store that value.
     * For every other key it returns false, so the preference does not apply the change itself;
     * this method writes "video_settings" and then sets the value, checked state and summary by
     * hand.
     */
    @Override
    public boolean onPreferenceChange(final Preference preference,
            Object newValue) {
        Log.e("VideoSettingLog", "onPreferenceChange");
        // Expects fillApnList to have filled mApnList before a data connection change arrives.
        if (preference.getKey().equals(ParamSetting.PREF_DATA_CONNECT)) {
            String strTarget = (String) newValue;

            String strDefaultSummary = "";
            String strDefaultKey = "";
            // Scans every row without stopping, so if two rows share the same apn string, the last
            // one's id and name win.
            for (ApnData apnData : mApnList) {
                if (apnData.apn.equals(strTarget)) {
                    strDefaultKey = apnData.key;
                    strDefaultSummary = apnData.name;
                }
            }

            preference.setSummary(strDefaultSummary);

            setSelectedApnKey(strDefaultKey);

            return true;
        } else if (preference.getKey()
                .equals(ParamSetting.PREF_AUDIO_OUTPUT)) {
            Log.e("VideoSettingLog", "PREF_AUDIO_OUTPUT");
            // "1" gives speaker code 1 and "2" gives headset code 2; any other value, including
            // "-1", falls back to -1.
            String strTarget = (String) newValue;
            SharedPreferences s = getSharedPreferences("video_settings", 0);
            int audio_output = -1;
            
            if ("1".equals(strTarget)) {
                audio_output = 1;
            } else if ("2".equals(strTarget)) {
                audio_output = 2;
            }
            // commit writes synchronously, so VideoSettingConfig.getAudioOutputDevice sees the new
            // code as soon as this returns.
            Editor e = s.edit();
            if (e != null) {
                e.remove("audio_output");
                e.putInt("audio_output", audio_output);
                e.commit();
            }
            ((ListPreference) preference).setValue(strTarget);

            switch (audio_output) {
                case -1:
                    ((ListPreference) preference)
                            .setSummary(R.string.audio_output_default);
                    break;
                case 1:
                    ((ListPreference) preference)
                            .setSummary(R.string.audio_output_speaker);
                    break;
                case 2:
                    ((ListPreference) preference)
                            .setSummary(R.string.audio_output_headset);
                    break;
                default:
                    break;
            }
        }
        if (preference.getKey().equals("loop")) {
            SharedPreferences s = getSharedPreferences("video_settings", 0);
            // Because the change is refused, isChecked still holds the old state here. Inverting
            // it gives the state the user picked: for example, checked true becomes false and
            // "loop" is saved as false.
            boolean loop = ((CheckBoxPreference) preference).isChecked();
            if (loop)
                loop = false;
            else
                loop = true;

            ((CheckBoxPreference) preference).setChecked(loop);
            Editor e = s.edit();
            if (e != null) {
                e.remove("loop");
                e.putBoolean("loop", loop);
                e.commit();
            }

            if (loop)
                ((CheckBoxPreference) preference).setSummary(R.string.loop_on);
            else
                ((CheckBoxPreference) preference).setSummary(R.string.loop_off);
        }
        if (preference.getKey().equals("orientation")) {
            String strTarget = (String) newValue;
            SharedPreferences s = getSharedPreferences("video_settings", 0);

            // The value comes from the numeric strings set in fillOrientationList; a non-numeric
            // string would make Integer.valueOf throw NumberFormatException.
            int orientation = Integer.valueOf(strTarget);
            Editor e = s.edit();
            if (e != null) {
                e.remove("video_orientation");
                e.putInt("video_orientation", orientation);
                e.commit();
            }

            ((ListPreference) preference).setValue(strTarget);

            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                    ((ListPreference) preference)
                            .setSummary(R.string.video_orientation_default);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    ((ListPreference) preference)
                            .setSummary(R.string.video_orientation_land);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    ((ListPreference) preference)
                            .setSummary(R.string.video_orientation_port);
                    break;
                default:
                    break;
            }
        }

        if (preference.getKey().equals("clear_history")) {
            SharedPreferences s = getSharedPreferences("video_settings", 0);
            // Same inversion as for loop: the old checked state is flipped and then saved under
            // "clear_history".
            boolean clearhistory = ((CheckBoxPreference) preference).isChecked();
            if (clearhistory)
                clearhistory = false;
            else
                clearhistory = true;

            ((CheckBoxPreference) preference).setChecked(clearhistory);
            Editor e = s.edit();
            if (e != null) {
                e.remove("clear_history");
                e.putBoolean("clear_history", clearhistory);
                e.commit();
            }
        }

        return false;
    }

}
