/*
 * Fills a temporary main storage with files of chosen sizes, binds the app's CommandService and
 * builds a MainActivity. It then checks the analysis cards, the Large files and Large folders
 * lists, and the clearing of app caches and the recycle bin, all by tapping through the screens.
 * Cards are found by their title text and read row by row. Because loads run off the main thread,
 * each step polls with Screens.waitFor before it reads. card, rows and confirm are static so that
 * the SD card tests can reuse them on their own activity.
 */
package com.zaldenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.fragment.LargeFilesFragment;
import com.fenvoLio.fileManagerPro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Storage analysis, large files and folders, app caches and the recycle bin, through taps on a
 * main storage the test fills.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageAnalysisTest {

    /**
     * 1024 * 1024 is computed in int as 1,048,576 and stored as a long, so 20 * MB and 30 * MB are
     * long products.
     */
    private static final long MB = 1024 * 1024;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File root;
    private MainActivity activity;

    @Before
    public void makeStorage() throws IOException {
        root = temp.newFolder("storage");
        // The layout gives two large files, two tiny ones, one file in .recycle that the recycle
        // bin card lists, and one 5000-byte file under an app's cache folder that the app caches
        // card lists by package name.
        make("Videos/huge.bin", 20 * MB);
        make("Docs/big.bin", 12 * MB);
        make("notes/a.txt", 1);
        make("b.txt", 2);
        make(".recycle/old.txt", 3);
        make("Android/data/com.example.app/cache/c.tmp", 5000);
        BrowseLocalStorageTest.setMainStorage(root.getPath());
        // Bound before the activity is built so that a bind to CommandService from the activity is
        // answered.
        Screens.bindCommandService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void make(String path, long size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its exact size without writing any bytes, so the 20 MB and
            // 12 MB files are cheap to make. A size of 1 gives a one-byte file.
            out.setLength(size);
        }
    }

    private View card(int title) {
        return card(activity, title);
    }

    /** The card titled title on the screen, or null. */
    static View card(MainActivity activity, int title) {
        ViewGroup cards = activity.getCurrentFragment().getView().findViewById(R.id.card_container);
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView text = cards.getChildAt(i).findViewById(R.id.title);
            // The title text is compared with the resolved string. A card whose layout has no
            // title view is skipped rather than failing.
            if (text != null && text.getText().toString().equals(activity.getString(title))) {
                return cards.getChildAt(i);
            }
        }
        // null means the card is not shown yet or not shown at all, which the tests either poll
        // for or assert.
        return null;
    }

    /** The names the card titled title lists; null while it isn't shown. */
    static List<String> rows(MainActivity activity, int title) {
        View card = card(activity, title);
        // Returning null instead of an empty list lets callers tell a missing card from an empty
        // one, as the recycle bin test needs.
        return card == null ? null : rows(card);
    }

    /** The names a card lists. */
    private static List<String> rows(View card) {
        ViewGroup files = card.findViewById(R.id.files_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.getChildCount(); i++) {
            // Each child of the container is one file row and must hold a name view, or this
            // throws.
            names.add(((TextView) files.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    static void confirm() {
        // The dialog may be posted to the looper, so idling first makes sure the latest dialog is
        // the confirmation.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void openAnalysis() {
        Screens.tap(activity, "Storage analysis");
        // The large files card serves as the sign that the analysis has finished loading.
        Screens.waitFor(() -> card(R.string.large_files) != null);
    }

    @Test
    public void analysisCardsShowTheStorageAndRefresh() throws IOException {
        openAnalysis();
        View usage = card(R.string.location_mainstorage);
        // The usage card's size text must end with " free". Its numbers depend on the host and are
        // not checked.
        assertTrue(((TextView) usage.findViewById(R.id.size_info)).getText().toString().endsWith(" free"));
        // huge.bin (20 MB) comes before big.bin (12 MB), and the smaller files are not on the
        // card.
        assertEquals(Arrays.asList("huge.bin", "big.bin"), rows(card(R.string.large_files)));
        assertEquals(Arrays.asList("old.txt"), rows(card(R.string.recycle_bin)));
        assertEquals(Arrays.asList("com.example.app"), rows(card(R.string.app_caches)));
        // A 30 MB file made after the first load shows only after Refresh, and then it leads the
        // list. The null check covers the moment the cards are rebuilt.
        make("new.bin", 30 * MB);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Screens.waitFor(() -> card(R.string.large_files) != null && rows(card(R.string.large_files)).get(0).equals("new.bin"));
    }

    @Test
    public void largeFilesAndLargeFoldersListBiggestFirst() {
        openAnalysis();
        // More on the card opens the full Large files list. It must hold five rows, and the first
        // three are checked by name, largest first: 20 MB, 12 MB, then the 5000-byte cache file.
        card(R.string.large_files).findViewById(R.id.more).performClick();
        Screens.waitFor(() -> Screens.names(activity).size() == 5);
        assertTrue(activity.getCurrentFragment() instanceof LargeFilesFragment);
        assertEquals(Arrays.asList("huge.bin", "big.bin", "c.tmp"), Screens.names(activity).subList(0, 3));
        // Selecting big.bin and tapping Properties opens a dialog titled with the file name.
        Screens.select(activity, "big.bin");
        Screens.click(activity, R.id.bottom_menu_properties);
        assertEquals("big.bin", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        // Three Back presses are needed before the Large folders row can be tapped.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        Screens.tap(activity, "Large folders");
        Screens.waitFor(() -> Screens.names(activity).size() == 8);
        // Folders rank by the size of what they hold: Videos with 20 MB, Docs with 12 MB, then
        // Android with the 5000-byte cache file. The first row shows 20 MB in the platform's short
        // size format.
        assertEquals(Arrays.asList("Videos", "Docs", "Android"), Screens.names(activity).subList(0, 3));
        View row = Screens.list(activity).getAdapter().getView(0, null, Screens.list(activity));
        assertEquals(Formatter.formatShortFileSize(activity, 20 * MB), ((TextView) row.findViewById(R.id.size)).getText());
    }

    @Test
    public void clearEmptiesTheAppCaches() {
        openAnalysis();
        // The full app caches list names the app by its package, and the cache folder itself is
        // not a row.
        card(R.string.app_caches).findViewById(R.id.more).performClick();
        Screens.waitFor(() -> Screens.names(activity).contains("com.example.app"));
        assertFalse(Screens.names(activity).contains("cache"));
        activity.onBackPressed();
        // Back returns to the analysis, which may reload, so the card is awaited before Clear is
        // tapped.
        Screens.waitFor(() -> card(R.string.app_caches) != null);
        card(R.string.app_caches).findViewById(R.id.clear).performClick();
        confirm();
        // After clearing, the analysis reloads. Once it has loaded, the app caches card is gone
        // because no cache remains, and the file is deleted on disk.
        Screens.waitFor(() -> card(R.string.large_files) != null && card(R.string.app_caches) == null);
        assertFalse(new File(root, "Android/data/com.example.app/cache/c.tmp").exists());
    }

    @Test
    public void emptyClearsTheRecycleBin() {
        // The recycle bin opens from its own Home row, which shows its card.
        Screens.tap(activity, "Recycle bin");
        Screens.waitFor(() -> card(R.string.recycle_bin) != null);
        assertEquals(Arrays.asList("old.txt"), rows(card(R.string.recycle_bin)));
        card(R.string.recycle_bin).findViewById(R.id.clear).performClick();
        confirm();
        // Unlike the app caches card, the recycle bin card stays after emptying, with no rows and
        // the empty-bin description.
        Screens.waitFor(() -> card(R.string.recycle_bin) != null && rows(card(R.string.recycle_bin)).isEmpty());
        assertEquals(activity.getString(R.string.recycle_bin_is_empty),
                ((TextView) card(R.string.recycle_bin).findViewById(R.id.card_description)).getText().toString());
        assertFalse(new File(root, ".recycle/old.txt").exists());
    }

    @Test
    public void restoreReturnsToTheOriginalPathAndPermanentDeleteRemoves() throws IOException {
        Screens.tap(activity, "Main storage");
        Screens.waitFor(() -> Screens.names(activity).contains("notes"));
        // a.txt is deleted from inside notes first, and then notes itself along with b.txt. The
        // bin therefore holds a file whose parent folder was later deleted too.
        Screens.tap(activity, "notes");
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("a.txt")));
        Screens.select(activity, "a.txt");
        Screens.click(activity, R.id.bottom_menu_delete);
        Screens.waitFor(() -> Screens.names(activity).isEmpty());
        activity.onBackPressed();
        Screens.waitFor(() -> Screens.names(activity).contains("notes"));
        Screens.select(activity, "notes", "b.txt");
        Screens.click(activity, R.id.bottom_menu_delete);
        Screens.waitFor(() -> !Screens.names(activity).contains("notes"));
        activity.onBackPressed();
        Screens.tap(activity, "Recycle bin");
        Screens.waitFor(() -> card(R.string.recycle_bin) != null);
        card(R.string.recycle_bin).performClick();
        // The bin's list holds four rows: a.txt, notes, b.txt and the old.txt made in setup.
        Screens.waitFor(() -> Screens.names(activity).size() == 4);
        Screens.tap(activity, "a.txt");
        Screens.click(activity, R.id.bottom_menu_restore);
        Screens.waitFor(() -> Screens.names(activity).size() == 3);
        // Restoring a.txt puts its one byte back at notes/a.txt even though notes is still in the
        // bin, which leaves three rows.
        assertEquals(1, Files.size(new File(root, "notes/a.txt").toPath()));
        Screens.select(activity, "b.txt");
        Screens.click(activity, R.id.bottom_menu_permanently_delete);
        confirm();
        Screens.waitFor(() -> Screens.names(activity).size() == 2);
        // Permanent delete removes b.txt from both the bin and its old path, which leaves two
        // rows.
        assertFalse(new File(root, "b.txt").exists() || new File(root, ".recycle/b.txt").exists());
    }
}
