/*
 * Exercises the long-press pop-up menu for one video in the host's media store: delete, details,
 * share and rename, plus the filename rule that rename relies on. setUp rebuilds the host store
 * and files with Host.setUp and opens a bare Activity to own the dialogs and started intents. The
 * target is fixed as the id and file of host video 1. menu() asks PopMenuOperation for a fresh
 * PopupMenu on each call, and row() queries the store again so a test sees the changes the menu
 * made.
 */
package com.talletia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.talletia.videoplayer.host.Host;
import com.talletia.videoplayer.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataPopMenuTest {
    /**
     * Bare activity that hosts the menu, its dialogs and its toasts; Robolectric records the
     * intents started from it.
     */
    private Activity a;
    private long id;
    private File file;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        a = Robolectric.buildActivity(Activity.class).setup().get();
        // Media-store id parsed from the host uri; the menu and rename calls both take this id.
        id = ContentUris.parseId(Host.uri(1));
        // File on the host's sdcard for the same video, used to check effects on disk.
        file = new File(Host.sdcard, Host.VIDEOS[1]);
    }

    private PopupMenu menu() {
        // The menu is anchored to an unattached View, and only its items are used.
        return PopMenuOperation.getInstance(a).makePopMenu(new View(a), id);
    }

    private Cursor row() {
        return a.getContentResolver().query(Host.uri(1), null, null, null, null);
    }

    @Test
    public void deleteAfterConfirmRemovesRowAndFile() {
        menu().getMenu().performIdentifierAction(R.id.context_menu_delete, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Delete waits for this confirm dialog, and pressing its positive button is what must
        // remove the row and the file.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so work posted after the confirm has finished before the store and disk are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, row().getCount());
        assertFalse(file.exists());
    }

    @Test
    public void detailsAndShare() {
        menu().getMenu().performIdentifierAction(R.id.context_menu_details, 0);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // A second menu is built for the share check.
        PopupMenu m = menu();
        assertTrue(m.getMenu().findItem(R.id.context_menu_share).isVisible());
        m.getMenu().performIdentifierAction(R.id.context_menu_share, 0);
        // Share starts a chooser, and the intent it wraps under EXTRA_INTENT is an ACTION_SEND
        // that carries the video's content uri as its stream.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Host.uri(1), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareHiddenForDrmFile() {
        ContentValues v = new ContentValues();
        // Marking the row as DRM through the files table must hide the share item on the next menu
        // built.
        v.put("is_drm", 1);
        a.getContentResolver().update(MediaStore.Files.getContentUri("external", id), v, null, null);
        assertFalse(menu().getMenu().findItem(R.id.context_menu_share).isVisible());
    }

    private void rename(String name) {
        // Each call builds a new edit box with the typed name and passes it to renameItem along
        // with the row id and the file's current path.
        EditText ev = new EditText(a);
        ev.setText(name);
        PopMenuOperation.getInstance(a).renameItem(a, id, "City_Lights", file.getPath(), ev);
    }

    @Test
    public void renameChecksNameThenRenamesFileAndRow() throws Exception {
        // A blank name, a name with a colon and a name that clashes with an existing file are each
        // refused with their own toast, and the file must stay where it was.
        rename(" ");
        assertEquals(a.getString(R.string.video_rename_not_null), ShadowToast.getTextOfLatestToast());
        rename("bad:name");
        assertEquals(a.getString(R.string.video_rename_invalid), ShadowToast.getTextOfLatestToast());
        // An empty Taken.mp4 beside the video makes the name Taken clash, because rename keeps the
        // .mp4 extension.
        new File(file.getParent(), "Taken.mp4").createNewFile();
        rename("Taken");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.video_rename_exist)));
        assertTrue(file.exists());

        // A valid name must rename the file on disk to Night Lights.mp4 and update both the title
        // and the _data path of the row.
        rename("Night Lights");
        File renamed = new File(file.getParent(), "Night Lights.mp4");
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        Cursor c = row();
        c.moveToFirst();
        assertEquals("Night Lights", c.getString(c.getColumnIndexOrThrow("title")));
        assertEquals(renamed.getPath(), c.getString(c.getColumnIndexOrThrow("_data")));
    }

    @Test
    public void validFilenameRule() {
        // Each must be rejected: both slashes, the characters : ? * " < > |, the full-width colon
        // U+FF1A, and a name of 255 x characters.
        for (String bad : new String[] { "a/b", "a\\b", "a:b", "a?b", "a\uff1ab", "a*b", "a\"b", "a<b", "a>b", "a|b",
                new String(new char[255]).replace('\0', 'x') }) {
            assertFalse(bad, Utils.isValidFilename(bad));
        }
        // Spaces, digits, parentheses and dots are allowed.
        assertTrue(Utils.isValidFilename("Holiday 2024 (1).v2"));
    }
}
