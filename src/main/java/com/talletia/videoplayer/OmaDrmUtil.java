/*
 * Asks the platform DRM framework whether a protected file may be played and turns the answer into
 * an OmaDrmUiInfo for the player. A new DrmManagerClient is opened for each call and closed in the
 * finally block on every path, including the early return for valid rights.
 */
package com.talletia.videoplayer;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.util.Log;

/**
 * Reads the play rights of a protected file through the platform DRM framework. Only valid
 * rights give theme 7 with hasVerifyRO, which lets the player start without a dialog.
 */
public class OmaDrmUtil {
    private static final String TAG = "OmaDrmUtil";
    private static final String RIGHTS_ISSUER = "rights_issuer";

    public static OmaDrmUiInfo getDrmUiInfo(Context context, String path) {
        OmaDrmUiInfo info = new OmaDrmUiInfo();
        DrmManagerClient client = new DrmManagerClient(context);
        try {
            // Only the PLAY action is checked, and any status other than RIGHTS_VALID falls
            // through to the metadata lookup.
            int status = client.checkRightsStatus(path, DrmStore.Action.PLAY);
            if (status == DrmStore.RightsStatus.RIGHTS_VALID) {
                info.drmUiTheme = 7;
                info.hasVerifyRO = true;
                return info;
            }
            ContentValues meta = client.getMetadata(path);
            info.drmRightsIssuer = meta != null ? meta.getAsString(RIGHTS_ISSUER) : null;
            // A known rights issuer means new rights can be bought, so the theme is 3. Without one
            // the theme stays at its default of -1.
            if (info.drmRightsIssuer != null) {
                info.drmUiTheme = 3;
                info.drmUiString = context.getString(R.string.drm_get_new_rights);
            } else {
                info.drmUiString = context.getString(R.string.drm_rights_invalid);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getDrmUiInfo " + path, e);
            info.drmUiString = context.getString(R.string.drm_rights_invalid);
        } finally {
            client.close();
        }
        return info;
    }
}
