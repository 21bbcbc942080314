/*
 * Opens each home-screen entry in turn and checks that the screen shown is the fragment class its
 * location type names, then that back returns to the home screen. Main storage is first pointed at
 * an empty temporary folder through the default shared preferences. After the last entry the home
 * screen must still be current.
 */
package com.zaldenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.fragment.HomeLocation;
import com.zaldenex.filemanager.settings.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void everyEntryOpensItsScreenAndBackReturnsHome() throws Exception {
        // commit writes synchronously, so the storage path is already stored when MainActivity is
        // built on the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Preferences.KEY_MAIN_STORAGE_PATH, temp.newFolder("storage").getAbsolutePath()).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("File Manager", activity.getTitle().toString());
        List<String> entries = Screens.names(activity);
        // equals compares the lists position by position, so both the entries and their order on
        // the home screen are checked.
        assertEquals(Arrays.asList("Main storage", "Download", "System", "Images", "Video", "Music",
                "Documents", "Archives", "New files", "Remote", "Cloud", "Apps", "Tools", "Storage analysis",
                "Large folders", "Recycle bin"), entries);
        for (String entry : entries) {
            Screens.tap(activity, entry);
            // The check waits until the tapped screen has its view. Every entry's screen is cast
            // to PasteFragment, so each entry must open one.
            Screens.waitFor(() -> activity.getCurrentFragment().getView() != null);
            FileLocation2 shown = ((com.zaldenex.filemanager.fragment.PasteFragment) activity.getCurrentFragment())
                    .getLocationType();
            // The entry name serves as the failure message, pointing to the first screen whose
            // class does not match.
            assertEquals(entry, shown.getFragmentClass(), activity.getCurrentFragment().getClass());
            Screens.waitFor(() -> true);
            activity.onBackPressed();
            // Back must bring HomeLocation back before the next entry is tapped, since tap looks
            // up names on the current screen.
            Screens.waitFor(() -> activity.getCurrentFragment() instanceof HomeLocation);
        }
        assertTrue(activity.getCurrentFragment() instanceof HomeLocation);
    }
}
