/*
 * Exercises a zip in main storage through taps: browsing its folders and backing out, a damaged
 * archive, the three extract-all choices, and extracting or copying a selection. It also covers
 * renames, deletes and pastes that are written back to the zip when the archive is left. Each test
 * starts from a fresh storage folder holding an empty Music folder and a.zip, with the activity
 * already showing the storage list. leaveAndRead turns the rewritten zip into one string so a
 * whole result is checked in a single assertion.
 */
package com.zaldenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.fragment.ArchiveFragment;
import com.fenvoLio.fileManagerPro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A zip in main storage, opened and extracted through taps.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File root;
    private MainActivity activity;

    @Before
    public void makeStorage() throws IOException {
        root = temp.newFolder("storage");
        new File(root, "Music").mkdir();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "a.zip")))) {
            // The zip has a directory entry only for docs/ and none for docs/sub/, yet sub is
            // still expected in the listing; the second strings are the entry bodies, so
            // docs/a.txt holds alpha and docs/sub/b.bin holds beta.
            for (String[] entry : new String[][]{{"docs/", ""}, {"docs/a.txt", "alpha"}, {"docs/sub/b.bin", "beta"},
                    {"top.txt", "top"}}) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes());
            }
        }
        // The storage path is stored before openMainStorage builds the activity and taps Main
        // storage.
        BrowseLocalStorageTest.setMainStorage(root.getPath());
        Screens.bindCommandService();
        activity = BrowseLocalStorageTest.openMainStorage();
    }

    private void open(String name, String... shown) {
        Screens.tap(activity, name);
        shows(shown);
    }

    /**
     * Names must match exactly and in order; called with no names it expects an empty folder.
     */
    private void shows(String... names) {
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList(names)));
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(root, path).toPath()));
    }

    /**
     * Idles the main looper so the extract dialog is showing and checks that, for a.zip, its
     * second choice reads To "a/". As the tests below show, choice 0 extracts beside the archive,
     * 1 extracts into the folder a/, and 2 puts the entries on the clipboard for a later paste.
     */
    private void extract(int which) {
        ShadowLooper.idleMainLooper();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("To \"a/\"", menu.getAdapter().getItem(1));
        menu.performItemClick(null, which, which);
    }

    @Test
    public void opensAndBrowsesAFolderInside() {
        open("a.zip", "docs", "top.txt");
        assertTrue(activity.getCurrentFragment() instanceof ArchiveFragment);
        assertEquals("a.zip", Screens.text(activity, R.id.pathbar));
        open("docs", "sub", "a.txt");
        assertEquals("a.zip / docs", Screens.text(activity, R.id.pathbar));
        // Each back press climbs one level: from docs to the archive root, then out of the archive
        // to the storage list.
        activity.onBackPressed();
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("docs", "top.txt")));
        activity.onBackPressed();
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("Music", "a.zip")));
    }

    @Test
    public void damagedArchiveShowsItAndLeaves() throws IOException {
        Files.write(new File(root, "bad.zip").toPath(), "not a zip".getBytes());
        activity.onBackPressed();
        activity = BrowseLocalStorageTest.openMainStorage();
        Screens.tap(activity, "bad.zip");
        Screens.waitFor(() -> Screens.names(activity).contains("bad.zip"));
        assertEquals(activity.getString(R.string.archive_is_damaged), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void extractsAllHereIntoAFolderAndByChoice() throws IOException {
        // A local top.txt with other content makes extracting here collide: the entry lands as top
        // (1).txt and the local file keeps mine.
        Files.write(new File(root, "top.txt").toPath(), "mine".getBytes());
        open("a.zip", "docs", "top.txt");
        shadowOf(activity).clickMenuItem(R.id.menu_extract_all);
        extract(0);
        Screens.waitFor(() -> new File(root, "top (1).txt").exists());
        assertEquals("mine", read("top.txt"));
        assertEquals("beta", read("docs/sub/b.bin"));
        shadowOf(activity).clickMenuItem(R.id.menu_extract_all);
        extract(1);
        Screens.waitFor(() -> new File(root, "a/top.txt").exists());
        assertEquals("alpha", read("a/docs/a.txt"));
        shadowOf(activity).clickMenuItem(R.id.menu_extract_all);
        extract(2);
        activity.onBackPressed();
        // Music is still empty at this point, so open expects no names until the paste fills it.
        open("Music");
        Screens.click(activity, R.id.bottom_menu_paste);
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("docs", "top.txt")));
        assertEquals("beta", read("Music/docs/sub/b.bin"));
    }

    @Test
    public void extractsASelectionAndCopiesEntriesOut() throws IOException {
        open("a.zip", "docs", "top.txt");
        open("docs", "sub", "a.txt");
        Screens.select(activity, "sub");
        Screens.more(activity, R.id.menu_extract);
        extract(0);
        // Extracting here puts sub beside the archive in the storage root, not under docs.
        Screens.waitFor(() -> new File(root, "sub/b.bin").exists());
        assertEquals("beta", read("sub/b.bin"));
        Screens.select(activity, "a.txt");
        Screens.click(activity, R.id.bottom_menu_copy);
        activity.onBackPressed();
        activity.onBackPressed();
        Screens.waitFor(() -> Screens.names(activity).contains("Music"));
        open("Music");
        Screens.click(activity, R.id.bottom_menu_paste);
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("a.txt")));
        assertEquals("alpha", read("Music/a.txt"));
    }

    private void rename(String name, String newName, String... shown) {
        Screens.select(activity, name);
        Screens.click(activity, R.id.bottom_menu_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(newName);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shows(shown);
    }

    /** Leaves the archive and reads its entries, each with its bytes. */
    private String leaveAndRead() throws IOException {
        activity.onBackPressed();
        // The zip-update toast is taken as the sign that the rewrite is done before the file is
        // opened. Each entry becomes name=content plus a space, in the zip's entry order, so a
        // directory shows as name/= with nothing after.
        Screens.waitFor(() -> activity.getString(R.string.dialog_title_zip_update, "a.zip")
                .equals(ShadowToast.getTextOfLatestToast()));
        StringBuilder entries = new StringBuilder();
        try (ZipFile zip = new ZipFile(new File(root, "a.zip"))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                entries.append(entry.getName()).append('=').append(new String(zip.getInputStream(entry).readAllBytes())).append(' ');
            }
        }
        return entries.toString();
    }

    @Test
    public void renamesInARowRewriteTheArchiveOnLeaving() throws IOException {
        open("a.zip", "docs", "top.txt");
        rename("docs", "papers", "papers", "top.txt");
        open("papers", "sub", "a.txt");
        rename("a.txt", "old.txt", "sub", "old.txt");
        // Renaming the folder sub to a.txt works because the file a.txt is now old.txt; renaming
        // that folder again to values carries b.bin along, which gives papers/values/b.bin.
        rename("sub", "a.txt", "a.txt", "old.txt");
        rename("a.txt", "values", "values", "old.txt");
        // Back to the archive root, so the single back press in leaveAndRead leaves the archive.
        activity.onBackPressed();
        assertEquals("papers/= papers/old.txt=alpha papers/values/b.bin=beta top.txt=top ", leaveAndRead());
    }

    @Test
    public void deleteCutAndPasteChangeOnlyTheArchive() throws IOException {
        Files.write(new File(root, "Music/song.txt").toPath(), "la".getBytes());
        open("a.zip", "docs", "top.txt");
        open("docs", "sub", "a.txt");
        // Trace: deleting both entries empties docs, cutting top.txt moves it out of the zip into
        // Music, song.txt is then pasted into the zip's docs, and copying docs into itself fails.
        // The zip should end with just docs/ and docs/song.txt, while Music keeps top.txt and its
        // own song.txt.
        Screens.select(activity, "sub", "a.txt");
        Screens.click(activity, R.id.bottom_menu_delete);
        StorageAnalysisTest.confirm();
        shows();
        activity.onBackPressed();
        shows("docs", "top.txt");
        Screens.select(activity, "top.txt");
        Screens.click(activity, R.id.bottom_menu_cut);
        activity.onBackPressed();
        open("Music", "song.txt");
        Screens.click(activity, R.id.bottom_menu_paste);
        shows("song.txt", "top.txt");
        Screens.select(activity, "song.txt");
        Screens.click(activity, R.id.bottom_menu_copy);
        activity.onBackPressed();
        shows("Music", "a.zip");
        // top.txt was cut away, so the root shows only docs, and docs itself is empty.
        open("a.zip", "docs");
        open("docs");
        Screens.click(activity, R.id.bottom_menu_paste);
        shows("song.txt");
        activity.onBackPressed();
        Screens.select(activity, "docs");
        Screens.click(activity, R.id.bottom_menu_copy);
        open("docs", "song.txt");
        Screens.click(activity, R.id.bottom_menu_paste);
        Screens.waitFor(() -> "Failed: docs".equals(ShadowToast.getTextOfLatestToast()));
        activity.onBackPressed();
        assertEquals("docs/= docs/song.txt=la ", leaveAndRead());
        assertEquals("top", read("Music/top.txt"));
        assertEquals("la", read("Music/song.txt"));
    }
}
