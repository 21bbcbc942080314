/*
 * Browses main storage on real files in a temporary folder: listing order and row details,
 * entering a folder and backing out to Home, refresh picking up a new file, and the error view for
 * a path that does not exist. Its static helpers write sized files, store the main storage path
 * and open it, and other tests reuse them.
 */
package com.zaldenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.fragment.HomeLocation;
import com.zaldenex.filemanager.settings.Preferences;
import com.fenvoLio.fileManagerPro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BrowseLocalStorageTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File root;

    @Before
    public void makeStorage() throws IOException {
        root = temp.newFolder("storage");
        // The sizes differ so the row check can read b.txt's 3000 bytes; the expected order Music,
        // A.txt, b.txt puts the folder first.
        write(new File(root, "b.txt"), 3000);
        write(new File(root, "A.txt"), 10);
        new File(root, "Music").mkdir();
        write(new File(root, "Music/song.mp3"), 2048);
        setMainStorage(root.getAbsolutePath());
    }

    static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    static void setMainStorage(String path) {
        // commit() writes synchronously, so the path is stored before a later activity reads
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Preferences.KEY_MAIN_STORAGE_PATH, path).commit();
    }

    static MainActivity openMainStorage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(activity, "Main storage");
        // Waits for either a non-empty list or a visible message view, so an empty or unreadable
        // folder also ends the wait.
        Screens.waitFor(() -> !Screens.names(activity).isEmpty() || activity.getCurrentFragment().getView()
                .findViewById(R.id.list_message).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void browsesFoldersAndGoesBack() {
        MainActivity activity = openMainStorage();
        assertEquals(Arrays.asList("Music", "A.txt", "b.txt"), Screens.names(activity));
        assertEquals("Main storage", Screens.text(activity, R.id.pathbar));
        // In that order, position 2 is b.txt; getView builds its row so the size and date text can
        // be compared with the platform formatters.
        View row = Screens.list(activity).getAdapter().getView(2, null, Screens.list(activity));
        assertEquals(Formatter.formatShortFileSize(activity, 3000), ((TextView) row.findViewById(R.id.size)).getText());
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new Date(new File(root, "b.txt").lastModified())), ((TextView) row.findViewById(R.id.date)).getText());

        Screens.tap(activity, "Music");
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("song.mp3")));
        assertEquals("Main storage / Music", Screens.text(activity, R.id.pathbar));

        activity.onBackPressed();
        Screens.waitFor(() -> Screens.names(activity).size() == 3);
        assertEquals("Main storage", Screens.text(activity, R.id.pathbar));

        activity.onBackPressed();
        // Idles the main looper so the back navigation has run before the fragment is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getCurrentFragment() instanceof HomeLocation);
    }

    @Test
    public void refreshShowsNewFiles() throws IOException {
        MainActivity activity = openMainStorage();
        write(new File(root, "c.txt"), 1);
        // c.txt is written after the list has loaded, so only the refresh can make it appear.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Screens.waitFor(() -> Screens.names(activity).contains("c.txt"));
    }

    @Test
    public void unreadableFolderShowsTheLoadingError() {
        // The missing folder is never created, so loading fails; the message shows loading_error
        // and the list's parent is hidden.
        setMainStorage(new File(root, "missing").getAbsolutePath());
        MainActivity activity = openMainStorage();
        assertEquals(activity.getString(R.string.loading_error), Screens.text(activity, R.id.list_message));
        assertEquals(View.GONE, ((View) Screens.list(activity).getParent()).getVisibility());
    }
}
