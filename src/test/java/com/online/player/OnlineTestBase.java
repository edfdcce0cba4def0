/*
 * Base for the online-player Robolectric tests: before each test it records the application and
 * starts the catalogue server, keeping the server's base URL in base. Subclasses use await to let
 * background work finish and names to read row names out of a list adapter. find collects every
 * view of a given type under a root.
 */
package com.online.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.online.player.bean.ListViewData;
import com.online.player.ui.OnLineMediaApplication;
import com.talletia.videoplayer.host.catalogue.CatalogueServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Points the app at the replacement catalogue server and waits for its background tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnlineTestBase {
    protected OnLineMediaApplication app;
    protected String base;

    @Before
    public void pointAtCatalogue() throws Exception {
        app = (OnLineMediaApplication) RuntimeEnvironment.getApplication();
        base = CatalogueServer.start();
    }

    /** Runs the main looper until done holds (AsyncTasks and image loads run on real threads). */
    protected static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first delivers whatever background threads have posted to the main looper
            // before the condition is checked; the deadline is 15 s, polled every 20 ms.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // On timeout the test fails with an AssertionError that names what was awaited.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    protected static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Adapter items that are not ListViewData are skipped, so the result can be shorter
            // than getCount().
            if (item instanceof ListViewData) names.add(((ListViewData) item).name);
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The walk is depth-first, parent before children, and the root itself is included when it
        // matches.
        if (type.isInstance(root)) found.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
