/*
 * Robolectric tests of the single-folder video list. After Host.setUp, setUp reads the bucket_id
 * of the first entry, opens VideoFolderListActivity on that bucket with the folder name "Movies",
 * and takes the list fragment from a private field. Helpers lay the ListView out to read row
 * texts, and search puts the activity into search mode with a query. Tests drive the row popup,
 * the sort dialog, selection mode, search and provider changes, and they check titles, started
 * intents and dialogs. ShadowTdBuild turns the TD feature on by rewriting the feature XML as it is
 * read, and the library tests use it as well.
 */
package com.talletia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.talletia.videoplayer.host.Host;
import com.talletia.videoplayer.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class BrowserFolderListTest {
    private VideoFolderListActivity a;
    private VideoListFragment fragment;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        String bucket;
        // Only the first entry's bucket is read, so the activity shows whichever folder that entry
        // belongs to; the folder name passed with it is the title bar text checked in the first
        // test.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Host.uri(0), new String[] {"bucket_id"}, null, null, null)) {
            c.moveToFirst();
            bucket = c.getString(0);
        }
        Intent i = new Intent().putExtra(VideoFolderFragment.BUCKET_ID, bucket)
                .putExtra(VideoFolderFragment.FOLDER_NAME, "Movies");
        a = Robolectric.buildActivity(VideoFolderListActivity.class, i).setup().get();
        idle();
        // The fragment is read by reflection from the private field mVideoListFragment, so
        // renaming that field breaks every test here.
        fragment = ReflectionHelpers.getField(a, "mVideoListFragment");
        list = fragment.getListView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> titles() {
        return texts(R.id.video_title);
    }

    private List<String> texts(int id) {
        // ListView only creates child views for rows inside its laid-out height, so the list is
        // measured and laid out at 1000x4000 px first; without this, getChildAt(n) would return
        // null for rows not yet shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> t = new ArrayList<>();
        // Assumes every adapter row fits in the 4000 px height and that child n is row n, since
        // the list is not scrolled.
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            t.add(((TextView) list.getChildAt(n).findViewById(id)).getText().toString());
        }
        return t;
    }

    @Test
    public void listsTheFolderAndPlaysATapInListMode() {
        assertEquals(2, titles().size());
        assertEquals("Movies", ((TextView) a.getActionBar().getCustomView().findViewById(R.id.titletext)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("listmode", false));
        // The row's row_account view opens the per-row popup menu, which is read back as the
        // latest PopupMenu.
        list.getChildAt(0).findViewById(R.id.row_account).performClick();
        PopupMenu row = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(row.getMenu().findItem(R.id.context_menu_delete).isVisible());
    }

    @Test
    public void popupSortsByNameInTheSharedStore() {
        a.showPopMenu(list);
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        p.getMenu().performIdentifierAction(R.id.context_menu_sort, 0);
        // Item 1 of the sort dialog is the by-name choice, as the expected order City_Lights,
        // Sea_Waves shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(List.of("City_Lights", "Sea_Waves"), titles());
        // The choice is stored where Utils.getSortType reads it, and onStop below leaves it at 1;
        // the library test checks the opposite for its own sort.
        assertEquals(1, Utils.getSortType(a));
        a.showPopMenu(list);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.context_menu_setting, 0);
        assertEquals(MovieSettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onStop();
        assertEquals(1, Utils.getSortType(a));
    }

    @Test
    public void menuKeyStartsSelectionOnTheFolderListThatSharesAndDeletes() throws Exception {
        // On this activity the menu key starts selection mode on the list fragment.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        VideoActionMode mode = ReflectionHelpers.getField(fragment, "mVideoActionMode");
        assertTrue(mode.getActionSate());
        ActionMode am = mode.getActionMode();
        am.getCustomView().findViewById(R.id.select_all_layout).performClick();
        TextView count = (TextView) am.getCustomView().findViewById(R.id.selection_menu);
        // Select-all marks both rows, so the counter shows the selectcount format filled with 2.
        assertEquals(String.format(a.getString(R.string.selectcount), 2), count.getText().toString());
        mode.onActionItemClicked(am, am.getMenu().findItem(R.id.action_share));
        // The started activity is a chooser; the send intent itself is its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        mode.onActionItemClicked(am, am.getMenu().findItem(R.id.options_menu_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion does not finish within one idle, so this polls up to 200 times, about 2 s,
        // idling each time; the assertion below fails if the list never empties.
        for (int i = 0; i < 200 && list.getAdapter().getCount() > 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.no_video_view.getVisibility());
    }

    private SearchView search(String query) {
        // SearchRequeste switches the action bar to the search view; setQuery with submit false
        // only changes the text, and idle lets the resulting work run.
        a.SearchRequeste();
        SearchView search = (SearchView) a.getActionBar().getCustomView().findViewById(R.id.search_view);
        search.setQuery(query, false);
        idle();
        return search;
    }

    @Test
    public void searchShowsNoMatchOverlayAndLeavingRestoresTheList() {
        search("city");
        assertEquals(List.of("City_Lights"), titles());
        // resetCursor brings back both rows of the folder.
        fragment.resetCursor();
        assertEquals(2, titles().size());
        search("zzz");
        // A query with no match shows a separate fragment, held in the activity's private field
        // "fragment", whose totalVideosText carries search_empty.
        Fragment noMatch = ReflectionHelpers.getField(a, "fragment");
        assertEquals(a.getString(R.string.search_empty),
                ((TextView) noMatch.getView().findViewById(R.id.totalVideosText)).getText().toString());
        // Home leaves search: the no-match fragment is removed, both rows return and the activity
        // keeps running.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertNull(ReflectionHelpers.getField(a, "fragment"));
        assertEquals(2, titles().size());
        assertFalse(a.isFinishing());
        View close = search("zzz").findViewById(a.getResources().getIdentifier("search_close_btn", "id", "android"));
        // The SearchView close button clears a non-empty query on the first click; only the second
        // click, on an empty query, closes search, which resets mSearchMode and restores the
        // folder title.
        close.performClick();
        close.performClick();
        idle();
        assertNull(ReflectionHelpers.getField(a, "fragment"));
        assertFalse(a.mSearchMode);
        assertEquals("Movies", ((TextView) a.getActionBar().getCustomView().findViewById(R.id.titletext)).getText().toString());
    }

    /** A TD build: the shipped videofeature.xml, read with <TD_DIFF>true</TD_DIFF>. */
    @Implements(Resources.class)
    public static class ShadowTdBuild extends ShadowResources {
        /**
         * The Resources instance this shadow stands in for, used to reach the real method.
         */
        @RealObject
        private Resources real;

        @ForType(Resources.class)
        interface Raw {
            @Direct
            InputStream openRawResource(int id);
        }

        @Implementation
        protected InputStream openRawResource(int id) {
            InputStream shipped = Reflector.reflector(Raw.class, real).openRawResource(id);
            // Every other raw resource is returned untouched.
            if (id != R.raw.videofeature) {
                return shipped;
            }
            // The \\A delimiter makes the whole stream one token, and an empty resource would make
            // next() throw; if the text <TD_DIFF>false is absent, the XML comes back unchanged.
            String xml = new Scanner(shipped, "UTF-8").useDelimiter("\\A").next();
            return new ByteArrayInputStream(xml.replace("<TD_DIFF>false", "<TD_DIFF>true").getBytes());
        }
    }

    @Test
    @Config(shadows = ShadowTdBuild.class)
    public void tdMenuKeyAndSelectItemStartSelectionOnTheFolderList() {
        // With the TD feature on, the menu key still starts selection mode; finishing it lets the
        // menu item start selection again below.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        VideoActionMode mode = ReflectionHelpers.getField(fragment, "mVideoActionMode");
        assertTrue(mode.getActionSate());
        mode.getActionMode().finish();
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // With TD on, the first options-menu item is the select_item entry, and it is enabled
        // after onPrepareOptionsMenu.
        assertEquals(a.getString(R.string.select_item), menu.getItem(0).getTitle().toString());
        a.onPrepareOptionsMenu(menu);
        assertTrue(menu.getItem(0).isEnabled());
        a.onOptionsItemSelected(menu.getItem(0));
        // Choosing that item starts a new action mode on the same VideoActionMode, so
        // getActionMode is read again.
        ActionMode am = mode.getActionMode();
        am.getCustomView().findViewById(R.id.select_all_layout).performClick();
        TextView count = (TextView) am.getCustomView().findViewById(R.id.selection_menu);
        assertEquals(String.format(a.getString(R.string.selectcount), 2), count.getText().toString());
    }

    @Test
    public void followsProviderChanges() {
        // Deleting through the content resolver updates the open list without any further call.
        a.getContentResolver().delete(Host.uri(1), null, null);
        idle();
        assertEquals(1, titles().size());
        Uri media = Uri.parse("content://media/");
        assertEquals(1, shadowOf(a.getContentResolver()).getContentObservers(media).size());
        Robolectric.buildActivity(VideoFolderListActivity.class, a.getIntent()).setup().pause().stop().destroy();
        assertEquals(1, shadowOf(a.getContentResolver()).getContentObservers(media).size());
    }

    @Test
    public void folderListFollowsTheSortAndComesBackAfterASearch() {
        ContentValues v = new ContentValues();
        v.put("title", "Beach");
        a.getContentResolver().update(Host.uri(2), v, null, null);
        VideoFolderFragment folders = new VideoFolderFragment();
        // A VideoFolderFragment is added to the same container with commitNow, and list is
        // switched to it so texts reads folder titles.
        a.getFragmentManager().beginTransaction().add(R.id.fragment_container, folders).commitNow();
        idle();
        list = folders.getListView();
        assertEquals(List.of("Movies", "Camera"), texts(R.id.folder_title));
        a.showPopMenu(list);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.context_menu_sort, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        // The by-name sort also orders the folders, putting Camera before Movies.
        assertEquals(List.of("Camera", "Movies"), texts(R.id.folder_title));
        search("city");
        // Searching "city" keeps only the folder that holds a matching video; resetCursor then
        // restores both folders in sorted order.
        assertEquals(List.of("Movies"), texts(R.id.folder_title));
        folders.resetCursor();
        assertEquals(List.of("Camera", "Movies"), texts(R.id.folder_title));
    }

}
