/*
 * Finds storage mount paths by calling StorageManager and StorageVolume methods through
 * reflection, and checks their free space with StatFs. Each path getter invokes a volume getter
 * and then the volume's getPath. hasEMMC and hasSDCard pass those paths to hasEnoughRom with a
 * zero threshold. getSDCardPath also writes the shared static OnLineMediaActivity.ics, setting it
 * true when a volume is returned and false when reflection fails.
 */
package com.online.player.util;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.online.player.ui.OnLineMediaActivity;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public class GetPathUtil {
    /**
     * @return 获得USB存储路径
     */
    public static String getEMMCPath(Context mContext) {
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(mContext.STORAGE_SERVICE);
        String path = "";
        try {
            // The method is looked up by name at runtime. If the platform lacks it, the exception
            // lands in the catch and an empty string is returned.
            Method getUsbStorageVolume = StorageManager.class.getMethod("getUsbStorageVolume");
            Class<?> storageManager_volume = Class.forName("android.os.storage.StorageVolume");

            // 调用USB存储对象方法
            Object mStorgeVolume = getUsbStorageVolume.invoke(mStorageManager);
            Method vlolume_path = storageManager_volume.getMethod("getPath");
            if (mStorgeVolume != null) {
                // 获取USB挂载点路径
                path = (String) vlolume_path.invoke(mStorgeVolume);
            } else {
                // Null means the call worked but no volume came back. hasEnoughRom treats null and
                // empty alike as false.
                path = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * 是否有EMMC
     */
    public static boolean hasEMMC(Context mContext) {

        return hasEnoughRom(getEMMCPath(mContext), 0, mContext);
    }

    /**
     * 获得SD卡路径
     */
    public static String getSDCardPath(Context mContext) {
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(mContext.STORAGE_SERVICE);
        String path = "";
        try {
            Method getSdCardVolume = StorageManager.class.getMethod("getSdCardVolume");
            Class<?> storageManager_volume = Class.forName("android.os.storage.StorageVolume");

            // 调用SD存储对象方法
            Object mStorgeVolume = getSdCardVolume.invoke(mStorageManager);
            Method vlolume_path = storageManager_volume.getMethod("getPath");
            if (mStorgeVolume != null) {
                // The flag is left unchanged when the volume is null.
                OnLineMediaActivity.ics = true;
                // 获取SD存储路径
                path = (String) vlolume_path.invoke(mStorgeVolume);


            } else {
                path = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            OnLineMediaActivity.ics = false;
            // When reflection fails, the path falls back to StorageUtil's external storage
            // directory instead of an empty string.
            path = StorageUtil.getExternalStorageDirectory().getPath();
        }
        return path;

    }

    /**
     * 是否有SD卡
     */
    public static boolean hasSDCard(Context mContext) {

        return hasEnoughRom(getSDCardPath(mContext), 0, mContext);
    }

    /**
     * 路径的剩余空间(MB)是否大于amount
     */
    public static boolean hasEnoughRom(String path, int amount, Context mContext) {
        if (path != null && !path.equals("")) {
            // If StatFs cannot read the path, its constructor throws, and nothing here catches it.
            StatFs sf = new StatFs(path);
            long blocksize = sf.getBlockSize();
            long blocktotal = sf.getBlockCount();
            long availablesize = sf.getAvailableBlocks();
            // For example, 262144 available blocks of 4096 bytes give 1073741824 bytes, which is
            // 1024 MB. Integer division drops any fraction, so less than 1 MB free counts as 0.
            long Free = availablesize * blocksize / 1024 / 1024;
            // The comparison is strict, so with amount 0 the path needs at least 1 MB free.
            if (Free > amount)
                return true;
            else
                return false;
        } else
            return false;
    }

    public static String getSecondVolumePath(Context mContext) {
        String returnPath = "";
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(mContext.STORAGE_SERVICE);
        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            Class<?> storageManager_volume = Class.forName("android.os.storage.StorageVolume");
            Object mStorgeVolume = getVolumeList.invoke(mStorageManager);
            Method vlolume_path = storageManager_volume.getMethod("getPath");
            // Takes the second entry of the volume list. With fewer than two volumes, Array.get
            // throws, the catch runs, and the method returns an empty string.
            returnPath = (String) vlolume_path.invoke(Array.get(mStorgeVolume, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnPath;
    }
}
