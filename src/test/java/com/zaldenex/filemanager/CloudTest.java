/*
 * Drives cloud accounts from the Cloud screen: adding an account through a service picker and a
 * sign-in dialog, browsing it, failing once its folder is gone, and the permission flow before
 * Google Drive loads. It also pastes a local file into an account and deletes an account. The
 * system property cloud.storage.root points account storage at a temporary folder, where each
 * account's files live under service/account, for example dropbox/<account>/docs/a.txt. Main
 * storage holds local.txt for the paste test.
 */
package com.zaldenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.fragment.DropboxFragment;
import com.zaldenex.filemanager.fragment.GoogleDriveFragment;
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
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Cloud accounts through the sign-in and storage stand-ins (stubs/cloud), whose root is a folder
 * the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File clouds;
    private MainActivity activity;

    @Before
    public void start() throws IOException {
        clouds = temp.newFolder("clouds");
        // Set in every test before the activity is built and before any account is added.
        System.setProperty("cloud.storage.root", clouds.getPath());
        new File(clouds, "dropbox/alice/docs").mkdirs();
        Files.write(new File(clouds, "dropbox/alice/docs/a.txt").toPath(), "cloud".getBytes());
        File storage = temp.newFolder("storage");
        Files.write(new File(storage, "local.txt").toPath(), "local".getBytes());
        BrowseLocalStorageTest.setMainStorage(storage.getPath());
        Screens.bindCommandService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Cloud > add, the service at position service, signed in as account. */
    private void add(int service, String account) {
        // The service is picked by list position; in these tests position 0 leads to a Dropbox
        // account and 1 to Google Drive.
        Screens.tap(activity, "Cloud");
        Screens.click(activity, R.id.network_footer_bt_add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, service, service);
        // Idling lets the sign-in dialog appear before it is read as the latest dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(signIn).getView()).setText(account);
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void waitForList(String... names) {
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList(names)));
    }

    @Test
    public void addsAnAccountBrowsesItAndFailsWhenItsStorageIsGone() {
        add(0, "alice");
        waitForList("docs");
        assertTrue(activity.getCurrentFragment() instanceof DropboxFragment);
        // The new account opens at its root, so the path bar shows only the account name.
        assertEquals("alice", Screens.text(activity, R.id.pathbar));
        Screens.tap(activity, "docs");
        waitForList("a.txt");
        activity.onBackPressed();
        waitForList("docs");
        activity.onBackPressed();
        assertEquals(Arrays.asList("alice"), Screens.names(activity));

        // The file goes before its folders, since File.delete removes a directory only when it is
        // empty; with the account folder gone, opening the account should raise connection_failed
        // for dropbox and show the message view.
        new File(clouds, "dropbox/alice/docs/a.txt").delete();
        new File(clouds, "dropbox/alice/docs").delete();
        new File(clouds, "dropbox/alice").delete();
        Screens.tap(activity, "alice");
        Screens.waitFor(() -> activity.getString(R.string.connection_failed, "dropbox")
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_message).getVisibility());
    }

    @Test
    public void googleDriveLoadsOnceTheAccountPermissionIsGranted() throws IOException {
        new File(clouds, "googledrive/bob").mkdirs();
        Files.write(new File(clouds, "googledrive/bob/b.txt").toPath(), "drive".getBytes());
        add(1, "bob");
        GoogleDriveFragment drive = (GoogleDriveFragment) activity.getCurrentFragment();
        // Until the GET_ACCOUNTS permission is granted, the list is expected to stay empty.
        Screens.waitFor(() -> true);
        assertTrue(Screens.names(activity).isEmpty());
        String[] permission = {Manifest.permission.GET_ACCOUNTS};
        // A denial is reported first. The test then takes the last child of the content view as
        // the bar that appears, grants the permission, and clicks that bar's second child. It
        // answers the activity started from there with RESULT_OK and idles three seconds so
        // loading can run.
        drive.onRequestPermissionsResult(22, permission, new int[]{PackageManager.PERMISSION_DENIED});
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup snackbar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        shadowOf(activity.getApplication()).grantPermissions(permission);
        snackbar.getChildAt(1).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitForList("b.txt");
    }

    @Test
    public void pastesIntoACloudAccount() throws IOException {
        Screens.tap(activity, "Main storage");
        Screens.waitFor(() -> Screens.names(activity).contains("local.txt"));
        Screens.select(activity, "local.txt");
        Screens.click(activity, R.id.bottom_menu_copy);
        activity.onBackPressed();
        // local.txt stays on the clipboard while the account is added, so a paste in the account's
        // root copies it into dropbox/<account>/.
        add(0, "alice");
        waitForList("docs");
        Screens.click(activity, R.id.bottom_menu_paste);
        waitForList("docs", "local.txt");
        assertEquals("local", new String(Files.readAllBytes(new File(clouds, "dropbox/alice/local.txt").toPath())));
    }

    @Test
    public void deletesAnAccountFromTheList() {
        // No folder exists for this account, so its listing is empty; back returns to the account
        // list, where the account is row 0 and is checked, deleted and confirmed.
        add(4, "carol");
        Screens.waitFor(() -> Screens.names(activity).isEmpty());
        activity.onBackPressed();
        Screens.list(activity).setItemChecked(0, true);
        Screens.click(activity, R.id.bottom_menu_delete);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.names(activity).isEmpty());
        assertTrue(activity.getCurrentFragment() instanceof com.zaldenex.filemanager.fragment.NetworkListFragment);
    }
}
