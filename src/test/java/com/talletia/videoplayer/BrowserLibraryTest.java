/*
 * Robolectric tests of the video library screen, VideoBrowserActivity, covering its action-bar
 * tabs, row popup, selection mode, sort, search and rename. setUp sets the DEMAND_1.9 entry in
 * VideoFeature's private static feature map, calls Host.setUp and launches the activity; tearDown
 * removes the entry again. Helpers lay the ListView out and map cursor row n to list position n +
 * 1, because the search header holds position 0, and most tests act through those positions.
 * ShadowLockedDrm, and the shadow borrowed from BrowserFolderListTest, change platform behaviour
 * for single tests.
 */
package com.talletia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.talletia.videoplayer.config.VideoFeature;
import com.talletia.videoplayer.host.Host;
import com.talletia.videoplayer.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserLibraryTest {
    private VideoBrowserActivity a;
    private ListView list;

    /** A DRM agent that handles Sea_Waves and holds no transfer right for it. */
    @Implements(DrmManagerClient.class)
    public static class ShadowLockedDrm {
        /**
         * An empty constructor, so creating the client does no platform setup.
         */
        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected boolean canHandle(String path, String mimeType) {
            // Any path containing Sea_Waves counts as a DRM file; all other files are left to
            // normal handling.
            return path != null && path.contains("Sea_Waves");
        }

        @Implementation
        protected int checkRightsStatus(String path, int action) {
            // Every checked path and action reports invalid rights.
            return DrmStore.RightsStatus.RIGHTS_INVALID;
        }
    }

    private static Map<String, String> features() {
        // The map itself is returned, so put and remove on it change VideoFeature's static state
        // directly.
        return ReflectionHelpers.getStaticField(VideoFeature.class, "featureMap");
    }

    @Before
    public void setUp() throws Exception {
        // The flag is set before Host.setUp and launch, so the activity already sees it when it
        // starts.
        features().put("DEMAND_1.9", "true");
        Host.setUp();
        launch();
    }

    @After
    public void tearDown() {
        // Removed after each test so the static map does not keep the flag.
        features().remove("DEMAND_1.9");
    }

    private void launch() {
        a = Robolectric.buildActivity(VideoBrowserActivity.class).setup().get();
        // The test hands the activity a RoboMenu itself before reading menu-dependent state such
        // as the private share_item field.
        a.onCreateOptionsMenu(new RoboMenu(a));
        idle();
        list = a.getListView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rows() {
        // The adapter counts header views, so they are subtracted to get the number of cursor
        // rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Row n of the cursor (the search header takes list position 0). */
    private View row(int n) {
        // Measured and laid out at 1000x4000 px so the unscrolled list has a child view for each
        // row; rows that are not laid out would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(n + 1);
    }

    private List<String> titles() {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < rows(); i++) {
            t.add(((TextView) row(i).findViewById(R.id.video_title)).getText().toString());
        }
        return t;
    }

    private PopupMenu rowMenu(int n) {
        row(n).findViewById(R.id.row_account).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private ActionMode longPress(int n) {
        // Calls the long-click listener directly with the header-shifted position and its item id,
        // then returns the action mode the activity keeps in its private actionMode field.
        list.getOnItemLongClickListener().onItemLongClick(list, row(n), n + 1, list.getItemIdAtPosition(n + 1));
        return ReflectionHelpers.getField(a, "actionMode");
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, about 2 s, idling each time; on timeout it returns quietly and
        // leaves the caller's assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void tabsListVideosWithDurationAndSizeAndRestoreTheLastTab() {
        assertEquals(3, rows());
        View r = row(0);
        // Duration text is minutes and zero-padded seconds; for example, 1:05 matches.
        assertTrue(((TextView) r.findViewById(R.id.video_duration)).getText().toString().matches("\\d+:\\d\\d"));
        assertTrue(((TextView) r.findViewById(R.id.video_size)).getText().length() > 0);
        a.getActionBar().selectTab(a.getActionBar().getTabAt(1));
        assertEquals(3, rows());
        a.getActionBar().selectTab(a.getActionBar().getTabAt(2));
        // The third tab holds a single row, the VID_ title checked below.
        assertEquals(1, rows());
        assertEquals("VID_20240512_093000", titles().get(0));
        // A fresh launch comes back on tab index 2, so the last tab chosen is kept across activity
        // instances.
        launch();
        assertEquals(2, a.getActionBar().getSelectedNavigationIndex());
        assertEquals(1, rows());
    }

    @Test
    public void tabSwitchesLeaveNoCursorOpen() {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The number of observers registered on the video URI stands in for open cursors;
        // switching to tab 2 and back to 0 must end with the same count.
        int open = shadowOf(a.getContentResolver()).getContentObservers(videos).size();
        a.getActionBar().selectTab(a.getActionBar().getTabAt(2));
        a.getActionBar().selectTab(a.getActionBar().getTabAt(0));
        assertEquals(open, shadowOf(a.getContentResolver()).getContentObservers(videos).size());
    }

    @Test
    public void tapPlaysTheRowInMovieActivity() {
        // Position 1 is cursor row 0 because of the header.
        list.performItemClick(row(0), 1, list.getItemIdAtPosition(1));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void rowMenuSharesShowsDetailsAndDeletesAfterConfirmation() {
        rowMenu(0).getMenu().performIdentifierAction(R.id.context_menu_share, 0);
        // Row share starts a chooser whose EXTRA_INTENT is a single-item ACTION_SEND.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        rowMenu(0).getMenu().performIdentifierAction(R.id.context_menu_details, 0);
        assertTrue(dialog().isShowing());
        dialog().dismiss();
        String gone = titles().get(0);
        // The row is only removed after the confirm dialog's positive button is clicked.
        rowMenu(0).getMenu().performIdentifierAction(R.id.context_menu_delete, 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, rows());
        assertFalse(titles().contains(gone));
    }

    private AlertDialog rename(String to) {
        // Opens rename for cursor row 0, types the name into the dialog's edittext, confirms, and
        // returns that dialog.
        rowMenu(0).getMenu().performIdentifierAction(R.id.context_menu_rename, 0);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.edittext)).setText(to);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    @Test
    public void rowMenuRenamesFileAndRowAndRefusesBadNames() {
        String from = titles().get(0);
        // A blank name leaves the positive button disabled.
        assertFalse(rename("  ").getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        rename("a:b");
        assertEquals(a.getString(R.string.video_rename_invalid), ShadowToast.getTextOfLatestToast());
        // Row 1's current title is already taken, so the exist toast appears.
        rename(titles().get(1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.video_rename_exist)));
        rename("Holiday");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.video_rename_success)));
        assertTrue(titles().contains("Holiday"));
        assertFalse(titles().contains(from));
        // Row 0 lies in one of the two folders depending on order, so either path may hold the
        // renamed .mp4.
        assertTrue(new File(Host.sdcard, "Movies/Holiday.mp4").exists() || new File(Host.sdcard, "DCIM/Camera/Holiday.mp4").exists());
    }

    @Test
    @Config(shadows = ShadowLockedDrm.class)
    public void shareIsHiddenForADrmFileWithoutRights() {
        int sea = titles().indexOf("Sea_Waves");
        assertFalse(rowMenu(sea).getMenu().findItem(R.id.context_menu_share).isVisible());
        // 1 - Math.min(sea, 1) picks a row other than Sea_Waves: sea 0 gives row 1, and any larger
        // index gives row 0.
        assertTrue(rowMenu(1 - Math.min(sea, 1)).getMenu().findItem(R.id.context_menu_share).isVisible());
        // In selection mode with Sea_Waves selected, the activity's share_item is hidden too.
        longPress(sea);
        MenuItem share = ReflectionHelpers.getField(a, "share_item");
        assertFalse(share.isVisible());
    }

    @Test
    public void selectionModeSelectsAllSharesAndDeletes() throws Exception {
        ActionMode mode = longPress(0);
        TextView count = (TextView) mode.getCustomView().findViewById(R.id.selection_menu);
        // A long press starts selection with the pressed row already selected, a count of 1;
        // select-all then marks all 3.
        assertEquals(String.format(a.getString(R.string.selectcount), 1), count.getText().toString());
        mode.getCustomView().findViewById(R.id.select_all_layout).performClick();
        assertEquals(String.format(a.getString(R.string.selectcount), 3), count.getText().toString());
        a.onActionItemClicked(mode, new RoboMenuItem(R.id.action_share));
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The multi-share carries one stream Uri for each of the 3 selected rows.
        assertEquals(3, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        a.onActionItemClicked(mode, new RoboMenuItem(R.id.options_menu_delete));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting all selected rows does not finish in one idle, so it is awaited.
        waitFor(() -> rows() == 0);
        assertEquals(0, rows());
    }

    @Test
    public void menuKeyAndMenuActionStartSelectionMode() {
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ActionMode mode = ReflectionHelpers.getField(a, "actionMode");
        // With selection mode on, tapping row 1 at list position 2 selects it instead of playing
        // it, so the count is 1.
        list.performItemClick(row(1), 2, list.getItemIdAtPosition(2));
        TextView count = (TextView) mode.getCustomView().findViewById(R.id.selection_menu);
        assertEquals(String.format(a.getString(R.string.selectcount), 1), count.getText().toString());
        mode.finish();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        // After finish, the action_menu item starts a new action mode instance.
        assertTrue(ReflectionHelpers.getField(a, "actionMode") != mode);
    }

    @Test
    @Config(shadows = BrowserFolderListTest.ShadowTdBuild.class)
    public void tdMenuOpensHistoryAndSettingsPages() {
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // With TD on, the options menu has items with ids 3 and 4, which open HistoryActivity and
        // VideoParamSettingPage.
        a.onOptionsItemSelected(menu.findItem(3));
        assertEquals(com.talletia.videoplayer.diffTD.HistoryActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onOptionsItemSelected(menu.findItem(4));
        assertEquals(com.talletia.videoplayer.diffTD.VideoParamSettingPage.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sortByNameIsKeptInTheLibrarysOwnStore() {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_time));
        // Item 1 of the sort dialog sorts by name.
        shadowOf(dialog()).clickOnItem(1);
        idle();
        List<String> byName = List.of("City_Lights", "Sea_Waves", "VID_20240512_093000");
        assertEquals(byName, titles());
        a.onStop();
        // After onStop the value Utils reads is still 0, unlike the folder list where it becomes
        // 1, yet a relaunch keeps the name order; the library keeps this choice elsewhere.
        assertEquals(0, Utils.getSortType(a));
        launch();
        assertEquals(byName, titles());
    }

    @Test
    public void searchFiltersTitlesAndLeavingShowsTheTabAgain() {
        a.getActionBar().selectTab(a.getActionBar().getTabAt(2));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_search));
        SearchView search = (SearchView) a.getActionBar().getCustomView().findViewById(R.id.search_view);
        search.setQuery("sea", false);
        // Tab 2 holds only the VID_ recording, so matching Sea_Waves shows the search covers
        // titles beyond the selected tab.
        assertEquals(List.of("Sea_Waves"), titles());
        Spanned shown = (Spanned) ((TextView) row(0).findViewById(R.id.video_title)).getText();
        // The match is coloured: one ForegroundColorSpan covers the first three characters, the
        // "Sea" matched by the lowercase query.
        assertEquals(1, shown.getSpans(0, 3, ForegroundColorSpan.class).length);
        search.setQuery("zzz", false);
        // No match empties the list, and the header's totalVideosText shows search_empty.
        assertEquals(0, rows());
        TextView header = (TextView) list.findViewById(R.id.totalVideosText);
        assertEquals(a.getString(R.string.search_empty), header.getText().toString());
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Home leaves search, brings back tab 2's list and hides the header's parent.
        assertEquals(List.of("VID_20240512_093000"), titles());
        assertEquals(View.GONE, ((View) header.getParent()).getVisibility());
    }

    @Test
    public void renameInSearchResultsShowsTheResultsAgain() {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_search));
        SearchView search = (SearchView) a.getActionBar().getCustomView().findViewById(R.id.search_view);
        search.setQuery("city", false);
        rename("City_Night");
        // The new title still matches the kept query "city", so the results are shown again with
        // the new name.
        assertEquals(List.of("City_Night"), titles());
        assertEquals("city", search.getQuery().toString());
    }

    @Test
    public void storageBroadcastReloadsTheTab() {
        a.getContentResolver().delete(Host.uri(0), null, null);
        // Deleting through the resolver does not change the library list by itself: it still shows
        // 3 rows until the media-mounted broadcast for the sdcard makes the tab reload.
        assertEquals(3, rows());
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Host.sdcard)));
        idle();
        assertEquals(2, rows());
    }
}
