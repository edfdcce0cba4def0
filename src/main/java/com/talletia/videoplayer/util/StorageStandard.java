/*
 * Locates storage volumes through reflection on the system storage service and picks either a
 * fixed or a removable one, returning its path, volume object, state or description.
 * getStoragePathList fetches the volume array into mStorageVolumeList; getVolume and
 * getStorageDirectory then scan it in order, using isVolumeRemoveble to choose the first fixed
 * volume for InternelStorage or the first removable one for SDStorage. The static getStorePath
 * combines this with a system setting to decide where files are saved. The Context is held in a
 * static field that each constructor call overwrites, and reflective failures are logged and
 * turned into null, false or empty results.
 */
package com.talletia.videoplayer.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@TargetApi(9)
public class StorageStandard {
    static final String TAG = "Videoapp-StorageStandard";

    // There is no setting for external and internel storage select
    public static final int SETTING_NOT_SUPPORT = 0;
    // Internel Storage is the default settings
    public static final int SETTING_IN_INTERNEL = 1;
    // External storage set as default setting
    public static final int SETTING_IN_SDCARD = 2;

    public enum SdCardType {
        InternelStorage, // Internel Storage
        SDStorage       // External Storage
    }

    /**
     * Static, so it is shared by the singleton and by the separate instance getStorePath builds;
     * whichever constructor ran last supplies it.
     */
    private static Context mContext;

    private static StorageStandard mStorageStandard = null;
    /**
     * Volume objects returned by getVolumeList, filled on first use; it stays null if that call
     * failed, so the next lookup tries again.
     */
    private Object[] mStorageVolumeList = null;

    /**
     * Storage service, fetched lazily by whichever method first needs it.
     */
    private Object mStorageManager = null;

    private StorageStandard(Context context) {
        mContext = context;
    }

    /**
     * Creates one shared instance on the first call; the context passed on later calls is ignored.
     */
    public static StorageStandard getInstance(Context context) {
        if (mStorageStandard == null) {
            mStorageStandard = new StorageStandard(context);
        }
        return mStorageStandard;
    }

    private void getStoragePathList() {
        try {
            if (null == mStorageManager)
                mStorageManager = mContext.getSystemService(Context.STORAGE_SERVICE);
            // getVolumeList is looked up by name rather than called directly, so if the service
            // class lacks it the lookup throws and the list stays null.
            Method method = mStorageManager.getClass().getMethod("getVolumeList");
            mStorageVolumeList = (Object[]) method.invoke(mStorageManager);
        } catch (Exception e) {
            Log.d(TAG, "Storage_standard getStorageVolumeList failed!", e);
        }
    }

    /**
     * A null volume gives an empty string while a failed reflective call gives null, so callers
     * can get two different empty results.
     */
    private String getVolumePath(Object storageVolume) {
        String path = null;
        if (null == storageVolume) {
            return "";
        }

        try {
            Method method = storageVolume.getClass().getMethod("getPath");
            path = (String) method.invoke(storageVolume);
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard_getVolumePath", e);
        }
        return path;
    }

    private boolean isVolumeMounted(Object storageVolume) {
        boolean bMount = false;
        try {
            // A null volume is only logged; the getClass call below then throws, the catch absorbs
            // it and the method returns false.
            if (null == storageVolume) {
                Log.d(TAG, "null == storageVolume failed in isVolumeRemoveble");
            }
            if (null == mStorageManager)
                mStorageManager = mContext.getSystemService(Context.STORAGE_SERVICE);
            Method method = storageVolume.getClass().getMethod("getPath");
            String spath = (String) method.invoke(storageVolume);
            // Without a path there is nothing to ask the service about, so the volume counts as
            // not mounted.
            if (spath == null || spath.length() == 0) {
                return false;
            }
            Method method2 = mStorageManager.getClass().getMethod("getVolumeState", String.class);
            String state = (String) method2.invoke(mStorageManager, spath);
            // The state string is compared ignoring case; any state other than mounted leaves the
            // result false.
            if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                bMount = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.isVolumeRemoveble()", e);
        }
        return bMount;
    }

    private boolean isVolumeRemoveble(Object storageVolume) {
        boolean bRemoveble = false;
        try {
            if (null == storageVolume) {
                Log.d(TAG, "null == storageVolume failed in isVolumeRemoveble");
            }
            Method method = storageVolume.getClass().getMethod("isRemovable");
            // The boxed Boolean from the reflective call is unboxed here; a null volume or failed
            // call ends in the catch with false.
            bRemoveble = (Boolean) method.invoke(storageVolume);
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.isVolumeRemoveble()", e);
        }
        return bRemoveble;
    }

    public String getStorageDirectory(SdCardType cardType) {
        String path = null;
        // The volume list is fetched once and cached. If reflection failed it stays null, the loop
        // throws and the exception is caught.
        if (null == mStorageVolumeList) {
            getStoragePathList();
        }
        try {
            // Volumes are checked in list order and the first match wins: with a fixed volume at
            // index 0 and a removable card at index 1, InternelStorage yields index 0's path and
            // SDStorage index 1's.
            for (int i = 0; i < mStorageVolumeList.length; i++) {
                if (cardType.equals(SdCardType.InternelStorage) &&
                        !isVolumeRemoveble(mStorageVolumeList[i])) {
                    path = getVolumePath(mStorageVolumeList[i]);
                    break;
                } else if (cardType.equals(SdCardType.SDStorage) &&
                         isVolumeRemoveble(mStorageVolumeList[i])) {
                    path = getVolumePath(mStorageVolumeList[i]);
                    break;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.getStorageDirectory()", e);
        }
        // no volume list (or no fixed volume in it): the primary external storage stands in
        if (path == null && cardType.equals(SdCardType.InternelStorage)) {
            path = Environment.getExternalStorageDirectory().getPath();
        }
        // SDStorage has no fallback, so a device without a removable volume gets null.
        return path;
    }

    public Object getSdCardVolume() {
        return getVolume(SdCardType.SDStorage);
    }

    public String getSDcardStorageDirectory() {
        return getStorageDirectory(SdCardType.SDStorage);
    }

    public Object getInternelStorageVolume() {
        return getVolume(SdCardType.InternelStorage);
    }

    public String getInternelStorageDirectory() {
        return getStorageDirectory(SdCardType.InternelStorage);
    }

    public Object getUsbStorageVolume() {
        return getVolume(SdCardType.InternelStorage);
    }

    /**
     * Uses the same selection rule as getStorageDirectory but returns the volume object itself;
     * null when the list is missing or nothing matches.
     */
    public Object getVolume(SdCardType cardType) {
        Object SdCardVolume = null;
        if (null == mStorageVolumeList) {
            getStoragePathList();
        }
        try {
            for (int i = 0; i < mStorageVolumeList.length; i++) {
                if (cardType.equals(SdCardType.InternelStorage) &&
                        !isVolumeRemoveble(mStorageVolumeList[i])) {
                    SdCardVolume = mStorageVolumeList[i];
                    break;
                } else if (cardType.equals(SdCardType.SDStorage) &&
                        isVolumeRemoveble(mStorageVolumeList[i])) {
                    SdCardVolume = mStorageVolumeList[i];
                    break;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.getICSVirtualStorageDirectory()", e);
        }
        return SdCardVolume;
    }

    public String getDescription(Object storageVolume) {
        String description = "";
        if (null != storageVolume) {
            // Only volume classes with a getDescription(Context) method are asked; otherwise the
            // empty string is returned.
            if (ReflectHelper.hasMethod(
                    storageVolume.getClass(), "getDescription", Context.class)) {
                description = (String) ReflectHelper.invoke(storageVolume,
                        ReflectHelper.getMethod(
                                storageVolume, "getDescription", new Class[] { Context.class }),
                        new Object[] { mContext });
                Log.e(TAG, "description: " + description);
            }
        }
        return description;
    }

    public String getVolumeState(SdCardType sdCardType) {
        String state = null;
        Object SdCardVolume = getVolume(sdCardType);
        try {
            if (null == mStorageManager) {
                mStorageManager = mContext.getSystemService(Context.STORAGE_SERVICE);
            }
            // If getVolume found nothing, SdCardVolume is null, this call throws and the caught
            // exception leaves the state null.
            Method method = SdCardVolume.getClass().getMethod("getPath");
            String spath = (String) method.invoke(SdCardVolume);
            if (spath == null || spath.length() == 0) {
                return state;
            }
            Method method2 = mStorageManager.getClass().getMethod("getVolumeState", String.class);
            state = (String) method2.invoke(mStorageManager, spath);
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.getSdCardVolumeState()", e);
        }
        return state;
    }

    public boolean isSDCardExist(Context context, Object storageVolume) {
        // The result is the mounted check alone, so a null volume or any state other than mounted
        // reports no card.
        boolean existed = isVolumeMounted(storageVolume);
        Log.d(TAG, "isSDCardExist(): " + existed);
        return existed;
    }

    // Used when necessary to get file store directory
    // @para context: application context
    public static String getStorePath(Context context) {
        // Constructing here also replaces the static mContext, which the getInt call below reads.
        StorageStandard sd = new StorageStandard(context);
        // Key used when the field exists but cannot be read; getInt then falls back to -1 unless a
        // setting of this name exists.
        String systemSaveLocation = "No_This_Field";
        String path;
        if (ReflectHelper.hasField(Settings.System.class, "SAVE_LOCATION")) {
            try {
                Field field = Settings.System.class.getDeclaredField("SAVE_LOCATION");
                Log.d(TAG, "field=" + field);
                try {
                    // The field is static, so its value is the name of the settings key to look
                    // up, not the chosen location itself.
                    systemSaveLocation = (String) field.get(Settings.System.class);
                    Log.d(TAG, "systemSaveLocation=" + systemSaveLocation);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.d(TAG, "for get() IllegalArgumentException():" + e);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Log.d(TAG, "for get() IllegalAccessException():" + e);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                Log.d(TAG, "for getDeclaredField() NoSuchFieldException():" + e);
            }
        } else {
            // Without the field, a non-null default path from getMTKDefaultPath is returned as is;
            // only a null result goes on to the settings check.
            path = getMTKDefaultPath();
            if (null != path) {
                return path;
            }
        }

        int ret = Settings.System.getInt(mContext.getContentResolver(), systemSaveLocation, -1);
        Log.d(TAG, "ret=" + ret + ", 0: internel sd card  1: sd card  -1:no SAVE_LOCATION field in Setting");
        Log.d(TAG, "sdcard=" + sd.getStorageDirectory(SdCardType.SDStorage)
                + ", internel=" + sd.getStorageDirectory(SdCardType.InternelStorage));

        // Any value other than 0, including the -1 meaning no setting, prefers the card but only
        // if it is mounted: ret 1 with a mounted card gives the SD path, while ret 0 or an
        // unmounted card gives the internal path.
        if (0 != ret && sd.isSDCardExist(context, sd.getVolume(SdCardType.SDStorage))) {
            path = sd.getStorageDirectory(SdCardType.SDStorage);
        } else {
            path = sd.getStorageDirectory(SdCardType.InternelStorage);
        }
        Log.d(TAG, "getStorePath(): path=" + path);
        return path;
    }

    /**
     * Loads a storage class by name and calls its static getDefaultPath with no arguments; each
     * listed reflective failure is logged and leaves the result null.
     */
    private static String getMTKDefaultPath(){
        String ret = null;
        try {
            Class<?> class_StorageManagerEx = Class.forName("com.mediatek.storage.StorageManagerEx");
            ret = (String) class_StorageManagerEx.getDeclaredMethod("getDefaultPath", null).
                    invoke(class_StorageManagerEx, null);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException() e=" + e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException() e=" + e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException() e=" + e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException() e=" + e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException() e=" + e);
        }
        return ret;
    }

}
