// Stands in for the device's settings: the app as the manifest names it, with its catalogue address
// setting ("set"/"domain") pointed at the catalogue stand-in before the app starts.
package com.talletia.videoplayer.host;

import com.online.player.ui.OnLineMediaApplication;
import com.talletia.videoplayer.host.catalogue.CatalogueServer;

public class HostApplication extends OnLineMediaApplication {
    @Override
    public void onCreate() {
        try {
            CatalogueServer.writeDomain(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
