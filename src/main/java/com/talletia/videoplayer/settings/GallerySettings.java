/*
 * Preference screen activity that adds no behaviour of its own.
 */
package com.talletia.videoplayer.settings;

import android.preference.PreferenceActivity;

public class GallerySettings extends PreferenceActivity  {
    private static final String TAG = "GallerySettings";

}
