/*
 * Drives the settings screen of a MainActivity built over a temporary main storage holding one
 * file, opening it through Home's options menu and tapping its preference rows by key. Each test
 * opens settings afresh. The purchase flag set on the shared LicenseManager instance is cleared
 * after every test so that it cannot carry into the next one.
 */
package com.zaldenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.fragment.HomeLocation;
import com.zaldenex.filemanager.fragment.SettingsFragment;
import com.zaldenex.filemanager.license.billing.LicenseManager;
import com.fenvoLio.fileManagerPro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * The settings screen, opened from Home's options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MainActivity activity;

    @Before
    public void start() throws IOException {
        // The single file a.txt is what the grid test later expects as the one cell of Main
        // storage.
        File storage = temp.newFolder("storage");
        new File(storage, "a.txt").createNewFile();
        // Set before the activity is built so that Home offers this folder as Main storage.
        BrowseLocalStorageTest.setMainStorage(storage.getPath());
        // The host's shared storage, which the storage-access check reads.
        ShadowEnvironment.addExternalDir(storage.getPath());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * LicenseManager.getInstance() hands every test the same object, so a premium flag set by one
     * test would otherwise stay set for the tests after it.
     */
    @After
    public void clearPurchase() {
        LicenseManager.getInstance().setPurchasedForTest(LicenseManager.PREMIUM, false);
    }

    private PreferenceFragment openSettings() {
        // Idling the main looper runs the fragment transaction. The fragment is then read from the
        // container, so the cast fails if anything but a PreferenceFragment is shown.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        ShadowLooper.idleMainLooper();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the entry with the key. */
    private static void tap(PreferenceFragment settings, String key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row whose key matches is clicked. If none matches, nothing is clicked and no
            // error is raised, so a wrong key only shows up in the asserts that follow.
            if (((Preference) list.getItemAtPosition(i)).getKey().equals(key)) {
                list.performItemClick(null, i, i);
            }
        }
        // Idles once so that a dialog or screen the tap opens is showing before the caller reads
        // it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensFromHomeAndBackReturns() {
        assertTrue(openSettings() instanceof SettingsFragment);
        // Back pops settings off the stack, and idling runs the pop so that Home is current again.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getCurrentFragment() instanceof HomeLocation);
    }

    @Test
    public void promoCodeReachesTheBillingStandInAndUnlocksNothing() {
        tap(openSettings(), "payment_screen");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.promo_text);
        code.setText("ABCD-1234");
        // The first code is refused on the field itself: its error is set and the dialog stays
        // open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.invalid_promo_code), String.valueOf(code.getError()));
        // A code of four four-character groups passes the field's check. The dialog closes, the
        // answer comes back as the same invalid message in a toast, and premium is still not
        // purchased.
        code.setText("ABCD-EFGH-IJKL-MNOP");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.invalid_promo_code), ShadowToast.getTextOfLatestToast());
        assertFalse(LicenseManager.getInstance().isPurchased(LicenseManager.PREMIUM));
    }

    @Test
    public void summariesShowThePurchaseTheThresholdAndTheVersion() {
        // Marks premium as bought with an expiry date. The payment row's summary must show that
        // date through the premium_expires_on format.
        LicenseManager.getInstance().setPurchasedForTest(LicenseManager.PREMIUM, true, "2027-01-31");
        PreferenceFragment settings = openSettings();
        assertEquals(activity.getString(R.string.premium_expires_on, "2027-01-31"),
                settings.getPreferenceScreen().findPreference("payment_screen").getSummary());
        assertEquals("1.0", settings.getPreferenceScreen().findPreference("app_version").getSummary());
        // With storage access (as the host starts) the chosen entry shows; without, the explanation.
        Preference threshold = settings.getPreferenceScreen().findPreference("storage_full_threshold");
        // 90% is the summary while storage access is granted, as it is when the host starts.
        assertEquals("90%", threshold.getSummary().toString());
        ((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode("android:manage_external_storage",
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        // With the manage-external-storage app op set to errored just above, storage access is
        // withdrawn. Choosing 95 then yields the explanation instead of the chosen entry.
        ListPreference list = (ListPreference) threshold;
        list.setValue("95");
        assertEquals(activity.getString(R.string.storage_full_threshold_explanation), threshold.getSummary());
        // The value 101 is shown as Off even without storage access, unlike 95.
        list.setValue("101");
        assertEquals("Off", threshold.getSummary().toString());
    }

    @Test
    public void gridViewShowsFileListsInAGridButLargeFilesStayAList() {
        openSettings();
        ((RadioGroup) activity.findViewById(R.id.view_type)).check(R.id.view_type_grid);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        Screens.tap(activity, "Main storage");
        GridView grid = activity.getCurrentFragment().getView().findViewById(R.id.grid);
        // Loads run in the background, so the grid is polled until its one cell, a.txt, arrives.
        // The list beside it is hidden meanwhile.
        Screens.waitFor(() -> grid.getCount() == 1);
        assertEquals(View.GONE, Screens.list(activity).getVisibility());
        activity.onBackPressed();
        ((MainActivity) activity).navigate(FileLocation2.LARGE_FILES, 0, null, "test");
        Screens.waitFor(() -> Screens.names(activity).size() == 1);
        assertEquals(View.VISIBLE, Screens.list(activity).getVisibility());
    }
}
