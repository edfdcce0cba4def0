/*
 * Robolectric tests of the online detail screens against the test server at base from
 * OnlineTestBase. They cover a film page with rating and related list, a series page that splits
 * its episodes into pager pages, and a topic page that loads its list in two pages. Two tests take
 * over AsyncTask's executor through ShadowPausedAsyncTask. One drops the work so a loading dialog
 * stays up; the other queues it so the test decides when each request runs and can point one
 * request at a closed port.
 */
package com.online.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.online.player.bean.ListViewData;
import com.online.player.bean.ProgramSerialBean;
import com.online.player.bean.SubjectListItem;
import com.online.player.ui.ProgramInfoActivity1;
import com.online.player.ui.ProgramInfoActivity2;
import com.online.player.ui.SubjectDetailActivity;
import com.online.player.util.HttpClientHelper;
import com.talletia.videoplayer.MovieActivity;
import com.talletia.videoplayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnlineDetailTest extends OnlineTestBase {

    /**
     * Film 101 with its URLs on the test server; returns once the related list has rows, so
     * callers can read the page without waiting again.
     */
    private ProgramInfoActivity1 openFilm() throws Exception {
        ListViewData film = new ListViewData(101, 1, base + "/img/101.png", "", "Harbour Lights", "", 4.5f,
                base + "/v/101.mp4", 1);
        ProgramInfoActivity1 a = Robolectric.buildActivity(ProgramInfoActivity1.class,
                new Intent(app, ProgramInfoActivity1.class).putExtra("item", film)).setup().get();
        ListView related = (ListView) a.findViewById(R.id.program_link);
        await("related list", () -> related.getAdapter().getCount() > 0);
        return a;
    }

    private SubjectDetailActivity openTopic() {
        return Robolectric.buildActivity(SubjectDetailActivity.class,
                new Intent(app, SubjectDetailActivity.class).putExtra("item",
                        new SubjectListItem("", "Films of the Sea", 301, base + "/img/301.png"))).setup().get();
    }

    /** Runs the background work of the app's tasks queued so far (see ShadowPausedAsyncTask.overrideExecutor). */
    private static void run(List<Runnable> tasks) {
        while (!tasks.isEmpty()) tasks.remove(0).run();
    }

    /** Episode numbers shown by the page grids currently in the pager. */
    private static List<List<Integer>> pages(ViewPager pager) {
        List<List<Integer>> pages = new ArrayList<>();
        // One inner list per GridView found under the pager; pages the pager has not created yet
        // do not appear.
        for (GridView g : find(pager, GridView.class)) {
            List<Integer> nos = new ArrayList<>();
            for (int i = 0; i < g.getAdapter().getCount(); i++) nos.add(((ProgramSerialBean) g.getAdapter().getItem(i)).no);
            pages.add(nos);
        }
        return pages;
    }

    /**
     * Both ends are included: range(41, 45) is 41, 42, 43, 44, 45.
     */
    private static List<Integer> range(int from, int to) {
        List<Integer> r = new ArrayList<>();
        for (int i = from; i <= to; i++) r.add(i);
        return r;
    }

    @Test
    public void filmDetailShowsRatingAndRelatedList() throws Exception {
        ProgramInfoActivity1 a = openFilm();
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.program_title_rate)).getRating(), 0.01f);
        assertEquals("Length: 92 min", ((TextView) a.findViewById(R.id.program_title_time)).getText().toString());
        assertEquals("Source: Northsea Pictures", ((TextView) a.findViewById(R.id.program_title_res)).getText().toString());
        assertEquals(Arrays.asList("Paper Boats", "Night Train"), names((ListView) a.findViewById(R.id.program_link)));
    }

    @Test
    public void playStartsMovieActivityWithTheStreamAndItsTitle() throws Exception {
        ProgramInfoActivity1 a = openFilm();
        a.findViewById(R.id.program_title_play).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(base + "/v/101.mp4", play.getDataString());
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, play).setup().get();
        assertEquals("Harbour Lights", movie.getPlayer().getTitle());
    }

    @Test
    public void seriesDetailPagesItsEpisodes() throws Exception {
        ListViewData series = new ListViewData(201, 2, base + "/img/201.png", "", "Coastline Stories", "", 4f, "", 2);
        ProgramInfoActivity2 a = Robolectric.buildActivity(ProgramInfoActivity2.class,
                new Intent(app, ProgramInfoActivity2.class).putExtra("item", series)).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // contains rather than equals, since neighbouring pages may be present too.
        await("first page", () -> pages(pager).contains(range(1, 20)));
        assertEquals("Coastline Stories (continuing)", ((TextView) a.findViewById(R.id.program_title_name)).getText().toString());
        LinearLayout buttons = (LinearLayout) a.findViewById(R.id.ll_btn);
        // Three buttons for 45 episodes at 20 per page: 1 to 20, 21 to 40, 41 to 45.
        assertEquals(3, buttons.getChildCount());
        assertEquals("41~45", ((Button) buttons.getChildAt(2)).getText().toString());
        buttons.getChildAt(2).performClick();
        await("last page", () -> pages(pager).contains(range(41, 45)));
        // The third button moves the pager to index 2.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void leavingWhileTheFilmLoadsClosesItsLoadingDialog() throws Exception {
        // A no-op executor drops every task, so the detail request never runs and the loading
        // dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the detail request never returns
        ActivityController<ProgramInfoActivity1> film = Robolectric.buildActivity(ProgramInfoActivity1.class,
                new Intent(app, ProgramInfoActivity1.class).putExtra("item",
                        new ListViewData(101, 1, "", "", "Harbour Lights", "", 4.5f, base + "/v/101.mp4", 1))).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Recreating the activity must dismiss the dialog the old instance showed.
        film.recreate(); // the screen turns
        assertFalse(loading.isShowing());
    }

    @Test
    public void topicLoadsItsNextPage() throws Exception {
        SubjectDetailActivity a = openTopic();
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Each topic page brings two rows, so four names mean the second page arrived.
        await("both pages", () -> names(list).size() == 4);
        assertEquals(Arrays.asList("Harbour Lights", "Paper Boats", "Night Train", "Coastline Stories"), names(list));
        assertEquals("Films and series about the sea, the coast and the people who live there.",
                ((TextView) a.findViewById(R.id.subject_title_info)).getText().toString());
    }

    @Test
    public void topicAsksAgainForAPageThatFailed() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // Queues each task instead of running it, so run decides when requests happen.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        SubjectDetailActivity a = openTopic();
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Runs queued tasks until the first page's two rows show and the request for the next page
        // sits in the queue, not yet run.
        await("first page, next page asked", () -> {
            if (names(list).size() == 2 && !tasks.isEmpty()) return true;
            run(tasks);
            return false;
        });
        // Binds a free port and closes it again, so nothing is listening there and a request to it
        // fails.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Only the queued next-page request sees this domain; finally restores base so the retry
        // and later tests reach the server.
        HttpClientHelper.getInstance(app).setDomain("http://127.0.0.1:" + port);
        try {
            run(tasks); // the second page fails
        } finally {
            HttpClientHelper.getInstance(app).setDomain(base);
        }
        // Each round runs whatever the activity has queued since, until the retry fills in the
        // last two rows.
        await("second page on a later try", () -> {
            run(tasks);
            return names(list).size() == 4;
        });
    }
}
