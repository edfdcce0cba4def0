/*
 * Robolectric tests of the online catalogue screen, run against the catalogue server that the base
 * class starts before each test. open() builds the activity, then waits until both hosted tab
 * activities, "0" and "1", show rows; tabList reads the ListView out of either one. Tests compare
 * row names with the fixed HOTTEST and LATEST lists, which must match what the server returns, in
 * order. The server-down test skips open() and points the shared HTTP helper at a closed port
 * instead.
 */
package com.online.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.online.player.ui.OnLineMediaActivity;
import com.online.player.ui.WebViewActivity;
import com.online.player.util.HttpClientHelper;
import com.talletia.videoplayer.R;
import com.talletia.videoplayer.host.catalogue.CatalogueServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

public class OnlineTabsTest extends OnlineTestBase {
    /**
     * Expected row names of the first tab in list order; equality with names() checks both the
     * content and the order.
     */
    private static final List<String> HOTTEST = Arrays.asList("Harbour Lights", "Paper Boats", "Night Train",
            "Coastline Stories", "Films of the Sea");
    /**
     * Expected names of the second tab; "Catalogue Website" is the row the web-entry test clicks,
     * at index 4.
     */
    private static final List<String> LATEST = Arrays.asList("Night Train", "Paper Boats", "Harbour Lights",
            "Coastline Stories", "Catalogue Website");

    private OnLineMediaActivity activity;
    private ViewPager pager;

    private ListView tabList(int page) {
        // Tab activities are registered in the LocalActivityManager under their page index as a
        // string, so page 0 is looked up as "0"; the result is null before that tab is created.
        Activity tab = activity.getLocalActivityManager().getActivity(String.valueOf(page));
        return (ListView) tab.findViewById(R.id.listview);
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(OnLineMediaActivity.class).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.pager);
        // The null check on "1" comes first so the && stops before the tab lists are dereferenced
        // while the second tab does not exist yet; non-empty adapters on both tabs show both
        // downloads have finished.
        await("both tabs listed", () -> activity.getLocalActivityManager().getActivity("1") != null
                && tabList(0).getAdapter().getCount() > 0 && tabList(1).getAdapter().getCount() > 0);
    }

    @Test
    public void eachTabListsTheServersEntries() throws Exception {
        open();
        assertEquals("Hottest", pager.getAdapter().getPageTitle(0));
        assertEquals("Latest", pager.getAdapter().getPageTitle(1));
        assertEquals(HOTTEST, names(tabList(0)));
        assertEquals(LATEST, names(tabList(1)));
        ImageView icon = (ImageView) tabList(0).getChildAt(0).findViewById(R.id.item_icon); // Harbour Lights, img/101.png
        // The picture loads asynchronously, so the test waits until the icon holds a bitmap 40 px
        // wide instead of asserting at once.
        await("the row's picture", () -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 40);
    }

    @Test
    public void refreshReloadsTheShownTab() throws Exception {
        open();
        pager.setCurrentItem(1);
        int before = CatalogueServer.hits("/public/program_latest/app/zte");
        // Clears the toasts from the initial load so the wait below only ends on a toast raised by
        // the refresh.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.tab_refresh);
        await("refresh toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.refresh_toast), ShadowToast.getTextOfLatestToast());
        // Exactly one more request to the latest endpoint shows that refreshing while page 1 is
        // shown fetched that tab's list once.
        assertEquals(before + 1, CatalogueServer.hits("/public/program_latest/app/zte"));
        assertEquals(LATEST, names(tabList(1)));
    }

    @Test
    public void webEntryOpensWebViewActivity() throws Exception {
        open();
        // The view argument is null and the id is 0; only the position, 4, selects the entry.
        tabList(1).performItemClick(null, LATEST.indexOf("Catalogue Website"), 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(base + "/web/index.html", next.getStringExtra("mResUrl"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertEquals(base + "/web/index.html", shadowOf((WebView) web.findViewById(R.id.WebView)).getLastLoadedUrl());
    }

    @Test
    public void serverDownShowsErrorToastAndDisconnectedView() throws Exception {
        int port;
        // Binding to port 0 lets the OS pick a free port; closing the socket straight away leaves
        // nothing listening there, so requests to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        HttpClientHelper.getInstance(app).setDomain("http://127.0.0.1:" + port);
        try {
            activity = Robolectric.buildActivity(OnLineMediaActivity.class).setup().get();
            await("error view", () -> activity.getLocalActivityManager().getActivity("0") != null
                    && activity.getLocalActivityManager().getActivity("0").findViewById(R.id.ic_net_desconect).getVisibility() == View.VISIBLE);
        } finally {
            // Restored in finally, even when the wait times out, so the helper is left pointing at
            // the catalogue server.
            HttpClientHelper.getInstance(app).setDomain(base);
        }
        Activity hot = activity.getLocalActivityManager().getActivity("0");
        assertEquals(activity.getString(R.string.msg_error_value), ShadowToast.getTextOfLatestToast());
        // On failure the tab hides its list and shows the disconnected icon awaited above.
        assertEquals(View.GONE, hot.findViewById(R.id.listview).getVisibility());
    }
}
