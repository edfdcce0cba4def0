/*
 * Tells whether a package is installed by looking up its info; a NameNotFoundException means it is
 * not.
 */
package com.talletia.videoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageHelper {

    public static boolean isInstallPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
