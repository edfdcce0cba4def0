/*
 * Works out the paths of a removable card and of internal storage by calling hidden StorageManager
 * methods through reflection, falling back to StorageStandard when the framework lacks them. Each
 * answer is worked out once per process and kept in static fields guarded by a checked flag, so
 * the getters run the probe lazily and can be called in any order. It also sets a lock-screen
 * wallpaper through reflection, reads a default storage path from a system property, and checks
 * whether primary external storage is mounted.
 */
package com.talletia.videoplayer.settings;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.talletia.videoplayer.util.StorageStandard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Features {
    private static final String TAG = "storageFeatures";

    /**
     * Set after the first isSupportVirtualSdcard run; later calls return IS_SUPPORT_VIRTUAL_SDCARD
     * without probing again.
     */
    private static boolean VIRTUAL_SDCARD_CHECKED = false;
    private static boolean IS_SUPPORT_VIRTUAL_SDCARD = false;
    private static String VIRTUAL_SDCARD_PATH = null;
    private static String VIRTUAL_SDCARD_DESCRIPTION = null;
    private static boolean VIBRATOREFFECT = false;
    private static final String PROP_SD_DEFAULT_PATH = "persist.sys.sd.defaultpath";
    public static final boolean FEATURE_ZTE_DRM = false;

    /**
     * Only meaningful after getSdcardPath or getSdcardDescription has run checkSdcard; before that
     * it returns the initial false.
     */
    public static final boolean isSupportSdcard() {
        return IS_SUPPORT_SDCARD;
    }

    /**
     * Recomputed on every call from Build.MODEL: true only for an exact, case-sensitive match with
     * one of the three listed model strings.
     */
    public static boolean isButtonVibrator() {
        String device = Build.MODEL;
        Log.d("abtainThemeCorrect", "model: " + device);
        if (device.equals("ZTE P864A20") || device.equals("ZTE N5") || device.equals("ZTE V988")) {
            VIBRATOREFFECT = true;
        } else {
            VIBRATOREFFECT = false;
        }
        return VIBRATOREFFECT;
    }

    /**
     * checkSdcard's cache; SDCARD_CHECKED turns true after the first attempt whether it found a
     * card or not, so a card inserted later is not seen in this process.
     */
    private static boolean SDCARD_CHECKED = false;
    private static String SDCARD_PATH = null;
    private static String SDCARD_DESCRIPTION = null;
    private static boolean IS_SUPPORT_SDCARD = false;

    public static final String getSdcardPath(Context context) {
        checkSdcard(context);
        return SDCARD_PATH;
    }

    public static final String getSdcardDescription(Context context) {
        checkSdcard(context);
        return SDCARD_DESCRIPTION;
    }

    /**
     * Fills SDCARD_PATH and IS_SUPPORT_SDCARD either from the reflective getSdCardVolume result
     * or, when that method is absent, from StorageStandard.
     */
    private static final void checkSdcard(Context context) {
        if (!SDCARD_CHECKED) {
            // get sdcard getSdCardVolume method and invoke it.
            Method getSdcard = null;
            try {
                // A null parameter-type array looks up the no-argument overload.
                getSdcard = StorageManager.class.getMethod("getSdCardVolume", null);
            } catch (NoSuchMethodException e) {
                // when framework not support api(getSdCardVolume),come;
                Log.d(TAG, "(getSdCardVolume)MethodException, try to get sdcardpath in another way!");
                // Fallback path: support becomes true whenever StorageStandard reports a volume,
                // with no mount-state check, unlike the reflective path below.
                StorageStandard Storageabst = StorageStandard.getInstance(context);
                Object SdcardVolume = Storageabst.getSdCardVolume();
                if (SdcardVolume != null) {
                    SDCARD_PATH = Storageabst.getSDcardStorageDirectory();
                    IS_SUPPORT_SDCARD = true;
                }
            } catch (NoSuchMethodError e) {
                // when framework not support method(getSdCardVolume),come;
            }
            StorageVolume volume;
            StorageManager manager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            // getSdcard stays null on the fallback path, so this block runs only when the hidden
            // method exists.
            if (getSdcard != null) {
                try {
                    volume = (StorageVolume)getSdcard.invoke(manager, null);
                    if (volume != null) {
                        IS_SUPPORT_SDCARD = true;
                        SDCARD_PATH = volume.getPath();
                        // check sdcard mounted?
                        String status = manager.getVolumeState(SDCARD_PATH);
                        // Mounted and read-only both count as supported; for any other state, such
                        // as unmounted, the flag is cleared but SDCARD_PATH keeps the path, so
                        // getSdcardPath can return a path while isSupportSdcard is false.
                        if (!Environment.MEDIA_MOUNTED.equals(status)
                                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
                            IS_SUPPORT_SDCARD = false;
                            Log.e(TAG, "sdcard not mounted ");
                        } else {
                            IS_SUPPORT_SDCARD = true;
                            Log.e(TAG, "sdcard mounted ");
                        }
                        Log.e(TAG, "sdcard support? " + IS_SUPPORT_SDCARD);
                        Log.e(TAG, "sdcard path? " + SDCARD_PATH);
                        Log.e(TAG, "sdcard description? " + SDCARD_DESCRIPTION);
                    }
                } catch (InvocationTargetException e) {
                    // invoke failures are ignored
                } catch (IllegalAccessException e) {
                    // invoke failures are ignored
                }
            }
            // Marked checked even after a failed invoke, so no retry happens.
            SDCARD_CHECKED = true;
        }
    }

    /**
     * Runs the probe on first use; it never throws, and the path stays null if neither source
     * finds a volume.
     */
    public static final String getVirtualSdcardPath(Context context) {
        if (!VIRTUAL_SDCARD_CHECKED) {
            isSupportVirtualSdcard(context);
        }
        return VIRTUAL_SDCARD_PATH;
    }

    public static final String getVirtualSdcardDescription(Context context) {
        if (!VIRTUAL_SDCARD_CHECKED) {
            isSupportVirtualSdcard(context);
        }
        return VIRTUAL_SDCARD_DESCRIPTION;
    }

    /**
     * Mirrors checkSdcard for getUsbStorageVolume, falling back to StorageStandard's internal
     * storage, with no mount-state check; the result is gathered in the local isSupported and
     * published only at the end.
     */
    public static final boolean isSupportVirtualSdcard(Context context) {
        boolean isSupported = false;
        if (VIRTUAL_SDCARD_CHECKED) {
            return IS_SUPPORT_VIRTUAL_SDCARD;
        } else {
            // get getUsbStorageVolume method and invoke it.
            Method getSdcard = null;
            try {
                getSdcard = StorageManager.class.getMethod("getUsbStorageVolume", null);
            } catch (NoSuchMethodException e) {
                // when framework not support api(getUsbStorageVolume),come;
                isSupported = false;
                Log.d(TAG, "(getUsbStorageVolume)MethodException, try to get vritualsdcardpath in another way!");
                StorageStandard Storageabst = StorageStandard.getInstance(context);
                Object SdcardVolume = Storageabst.getInternelStorageVolume();
                if (SdcardVolume != null) {
                    VIRTUAL_SDCARD_PATH = Storageabst.getInternelStorageDirectory();
                    isSupported = true;
                }
            } catch (NoSuchMethodError e) {
                // when framework not support method(getUsbStorageVolume),come;
            }
            StorageManager manager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            if (getSdcard != null) {
                try {
                    // On an invoke failure the catches below mark storage unsupported but leave
                    // any path already set.
                    StorageVolume volume = (StorageVolume)getSdcard.invoke(manager, null);
                    if (volume != null) {
                        isSupported = true;
                        VIRTUAL_SDCARD_PATH = volume.getPath();
                        Log.e(TAG, "virtual sdcard support? " + isSupported);
                        Log.e(TAG, "virtual sdcard path? " + VIRTUAL_SDCARD_PATH);
                        Log.e(TAG, "virtual sdcard description? " + VIRTUAL_SDCARD_DESCRIPTION);
                    }
                } catch (InvocationTargetException e) {
                    // when Invoke failed, sdcard is not supported
                    isSupported = false;
                } catch (IllegalAccessException e) {
                    // when Invoke failed, sdcard is not supported
                    isSupported = false;
                }
            }
            // Published together so later calls return the cached flag at the early return above.
            VIRTUAL_SDCARD_CHECKED = true;
            IS_SUPPORT_VIRTUAL_SDCARD = isSupported;
            return IS_SUPPORT_VIRTUAL_SDCARD;
        }
    }

    /**
     * The result says whether setLockscreenBitmap exists, not whether it succeeded: an exception
     * from invoke is printed and true is still returned.
     */
    public static final boolean setLockScreenWallPaper(WallpaperManager mWallpaperManager, Bitmap bitmap) {
        boolean isSupported = false;
        Method setLockScreenWallPaper = null;
        try {
            setLockScreenWallPaper = WallpaperManager.class.getMethod("setLockscreenBitmap", Bitmap.class);
            isSupported = true;
        } catch (NoSuchMethodException e) {
            // when framework not support api
        } catch (NoSuchMethodError e) {
            // when framework not support method
        }
        if (setLockScreenWallPaper != null) {
            try {
                setLockScreenWallPaper.invoke(mWallpaperManager, bitmap);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return isSupported;
    }

    /**
     * Starts from the primary external storage path, which the system property overrides when set,
     * then maps two mount points: /mnt/sdcard becomes /storage/sdcard0 and /mnt/sdcard2 becomes
     * /storage/sdcard1; any other path is returned unchanged.
     */
    public static String getDefaultPath() {
        String default_path = Environment.getExternalStorageDirectory().getPath();
        try {
            default_path = SystemProperties.get(PROP_SD_DEFAULT_PATH,
                    default_path);
        } catch (IllegalArgumentException e) {
            // The external storage path read above stays the result.
            Log.e("MTK", "IllegalArgumentException when get default path:" + e);
        }
        if (default_path.equals("/mnt/sdcard")) {
            default_path = "/storage/sdcard0";
        } else if (default_path.equals("/mnt/sdcard2")) {
            default_path = "/storage/sdcard1";
        }
        Log.i("MTK", "getDefaultPath path=" + default_path);
        return default_path;
    }

    public static boolean isSDCardExist() {
        // Only MEDIA_MOUNTED counts, so read-only storage returns false here, unlike checkSdcard.
        boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return exist;
    }
}
