/*
 * Runs the selection's commands against a real temporary folder opened as main storage: copy, cut
 * and paste with progress and cancel, then rename, recycle-bin delete, compress, bookmark,
 * properties, share, open-as and opening a file. setUp builds Docs with a.txt and sub/b.bin, an
 * empty Music and x.txt, binds the command service, empties the clipboard and opens main storage.
 * Each test selects rows, triggers a command, waits for the list or a toast, then reads the files
 * on disk to confirm the result.
 */
package com.zaldenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.command.Clipboard;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * The selection's commands in main storage, through taps: paste, rename, delete, the more menu,
 * properties and opening files.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File root;
    private MainActivity activity;

    @Before
    public void makeStorage() throws IOException {
        root = temp.newFolder("storage");
        new File(root, "Docs/sub").mkdirs();
        new File(root, "Music").mkdir();
        write(new File(root, "Docs/a.txt"), "alpha");
        write(new File(root, "Docs/sub/b.bin"), "beta");
        write(new File(root, "x.txt"), "ex");
        BrowseLocalStorageTest.setMainStorage(root.getPath());
        Screens.bindCommandService();
        // Starts each test with an empty clipboard, so a paste sees only what this test copied or
        // cut.
        Clipboard.getInstance().clear();
        activity = BrowseLocalStorageTest.openMainStorage();
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes());
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private void pasteInto(String folder) {
        Screens.tap(activity, folder);
        // Waiting for the path bar to end with the folder name ensures the folder is open before
        // Paste, so files do not land in the previous folder.
        Screens.waitFor(() -> Screens.text(activity, R.id.pathbar).endsWith(folder));
        Screens.click(activity, R.id.bottom_menu_paste);
    }

    private void waitForList(String... names) {
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList(names)));
    }

    @Test
    public void pasteCopiesAFolderWithProgressToTheEnd() throws IOException {
        Screens.select(activity, "Docs", "x.txt");
        Screens.click(activity, R.id.bottom_menu_copy);
        pasteInto("Music");
        waitForList("Docs", "x.txt");
        assertEquals("alpha", read(new File(root, "Music/Docs/a.txt")));
        assertEquals("beta", read(new File(root, "Music/Docs/sub/b.bin")));
        assertTrue(new File(root, "Docs/a.txt").exists());
        // Docs and x.txt make five items on disk: Docs, Docs/a.txt, Docs/sub, Docs/sub/b.bin and
        // x.txt. The total bar is expected at its max of 5 with progress equal to max.
        ProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.file_progress_pb_total_progress);
        assertEquals(5, bar.getMax());
        assertEquals(5, bar.getProgress());
        // After a copy the clipboard stays, so the bar still offers Paste; into itself it fails.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.paste_bar).getVisibility());
        activity.onBackPressed();
        waitForList("Docs", "Music", "x.txt");
        pasteInto("Docs");
        // The failure toast names the folder, and nothing is written under Docs/Docs.
        Screens.waitFor(() -> activity.getString(R.string.operation_failed, "Docs").equals(toast()));
        assertFalse(new File(root, "Docs/Docs").exists());
    }

    @Test
    public void cutMovesAndEndsThePaste() throws IOException {
        Screens.select(activity, "x.txt");
        Screens.click(activity, R.id.bottom_menu_cut);
        pasteInto("Music");
        waitForList("x.txt");
        assertEquals("ex", read(new File(root, "Music/x.txt")));
        assertFalse(new File(root, "x.txt").exists());
        // A cut is used up by its paste, so unlike after a copy the paste bar hides.
        assertEquals(View.GONE, activity.findViewById(R.id.paste_bar).getVisibility());
    }

    @Test
    public void cancelWritesNoMoreFiles() throws Exception {
        // A pipe holds the copy until the test writes to it, after Cancel.
        File pipe = new File(root, "pipe");
        // mkfifo has to exist on the host and exit with 0.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        activity.onBackPressed();
        // The pipe was made after setUp listed the storage, so the activity is rebuilt to show it.
        activity = BrowseLocalStorageTest.openMainStorage();
        Screens.select(activity, "pipe", "x.txt");
        Screens.click(activity, R.id.bottom_menu_copy);
        pasteInto("Music");
        // Once the progress dialog exists, its negative button cancels the paste while the paste
        // is held on the pipe.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Opening the pipe for writing and sending ten bytes unblocks the copy's read, so the
        // cancel can take effect.
        try (FileOutputStream out = new FileOutputStream(pipe)) {
            out.write(new byte[10]);
        }
        Screens.waitFor(() -> activity.getString(R.string.paste_cancelled).equals(toast()));
        // Music must stay empty: no copied item is left behind after the cancel.
        assertEquals(Collections.emptyList(), Arrays.asList(new File(root, "Music").list()));
    }

    private String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameShowsTheNewNameAndRefusesATakenOne() throws IOException {
        write(new File(root, "y.txt"), "why");
        // z.txt is free, so the first rename succeeds; renaming it to the existing y.txt fails and
        // both files keep their content.
        rename("x.txt", "z.txt");
        waitForList("Docs", "Music", "y.txt", "z.txt");
        rename("z.txt", "y.txt");
        Screens.waitFor(() -> activity.getString(R.string.operation_failed, "z.txt").equals(toast()));
        assertEquals("why", read(new File(root, "y.txt")));
        assertEquals("ex", read(new File(root, "z.txt")));
    }

    private void rename(String from, String to) {
        Screens.select(activity, from);
        Screens.click(activity, R.id.bottom_menu_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The dialog's field starts with the current name.
        assertEquals(from, name.getText().toString());
        name.setText(to);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deleteMovesTheSelectionToTheRecycleBin() throws IOException {
        Screens.select(activity, "Docs", "x.txt");
        Screens.click(activity, R.id.bottom_menu_delete);
        // Delete moves rather than removes: the list shows a .recycle folder at the storage root,
        // and the files keep their relative paths and content inside it.
        waitForList(".recycle", "Music");
        assertEquals("beta", read(new File(root, ".recycle/Docs/sub/b.bin")));
        assertEquals("ex", read(new File(root, ".recycle/x.txt")));
    }

    @Test
    public void compressMakesAZipOfTheSelection() throws IOException {
        Screens.select(activity, "Docs", "x.txt");
        Screens.more(activity, R.id.menu_compress);
        // For a selection in the folder storage, the zip is expected as storage.zip in that same
        // folder.
        waitForList("Docs", "Music", "storage.zip", "x.txt");
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(root, "storage.zip"))) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        // Only the set of entries is checked, not their order in the zip; it includes directory
        // entries for Docs/ and Docs/sub/.
        Collections.sort(entries);
        assertEquals(Arrays.asList("Docs/", "Docs/a.txt", "Docs/sub/", "Docs/sub/b.bin", "x.txt"), entries);
    }

    @Test
    public void bookmarkedFolderStaysOnHomeAndOpens() {
        Screens.select(activity, "Docs");
        Screens.more(activity, R.id.menu_bookmark);
        // A new activity starts on Home, where the bookmark for Docs is tapped by its name.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(activity, "Docs");
        waitForList("sub", "a.txt");
        assertEquals("Main storage / Docs", Screens.text(activity, R.id.pathbar));
    }

    @Test
    public void propertiesOfOneItemAndOfSeveral() {
        Screens.select(activity, "x.txt");
        Screens.more(activity, R.id.bottom_menu_properties);
        View one = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals(new File(root, "x.txt").getPath(), text(one, R.id.file_path));
        // x.txt holds the two bytes of "ex", so its size text ends in (2).
        assertTrue(text(one, R.id.file_size).endsWith("(2)"));
        activity.onBackPressed();
        Screens.select(activity, "Docs", "x.txt");
        Screens.more(activity, R.id.bottom_menu_properties);
        View several = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        // The selection holds three files (a.txt, b.bin, x.txt) and two folders (Docs, sub),
        // matching the arguments 3 and 2.
        Screens.waitFor(() -> text(several, R.id.file_contents).equals(activity.getString(R.string.file_count, 3, 2)));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void shareAndOpenStartTheirIntents() {
        Screens.select(activity, "x.txt");
        Screens.more(activity, R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(Uri.fromFile(new File(root, "x.txt")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        Screens.more(activity, R.id.menu_open_as);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent openAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", openAs.getType());

        activity.onBackPressed();
        Screens.tap(activity, "x.txt");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(root, "x.txt")), view.getData());
        assertEquals("text/plain", view.getType());

        // checkActivities(true) makes Robolectric resolve started intents, so with no app able to
        // view the file the tap ends in the no_application toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        Screens.tap(activity, "x.txt");
        assertEquals(activity.getString(R.string.no_application), toast());
    }
}
