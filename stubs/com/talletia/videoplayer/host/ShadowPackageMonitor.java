// Stands in for the host's package watch: the package manager here cannot register a package monitor, which the player menu's share item (ShareActionProvider) asks for when the menu is built.
package com.talletia.videoplayer.host;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }
}
