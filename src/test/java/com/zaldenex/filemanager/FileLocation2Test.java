/*
 * Unit checks of FileLocation2's static lookups against the application context and real temporary
 * files: key resolution, which items a location shows, and the remote test that excludes OneDrive.
 * It also covers the SD card's title, icons and root path, driven by two preferences, and the
 * display and account names of saved accounts.
 */
package com.zaldenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaldenex.filemanager.file.AccountStore;
import com.zaldenex.filemanager.file.LocalFileItem;
import com.zaldenex.filemanager.settings.Preferences;
import com.fenvoLio.fileManagerPro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileLocation2Test {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context context;

    @Before
    public void init() {
        context = RuntimeEnvironment.getApplication();
        // Preferences.init runs before each test because setSdCard reaches the preferences through
        // Preferences.getInstance().
        Preferences.init(context);
    }

    private void setSdCard(String path, boolean removable) {
        // commit() stores both values synchronously, so the getters called next see them.
        Preferences.getInstance().getSharedPreferences().edit()
                .putString(Preferences.KEY_SD_CARD_PATH, path)
                .putBoolean(Preferences.KEY_SD_CARD_REMOVABLE, removable).commit();
    }

    @Test
    public void fromKeyResolvesLocalToSystemAndUnknownToNull() {
        assertEquals(FileLocation2.SYSTEM, FileLocation2.fromKey("local"));
        // Both local and dir_local map to SYSTEM, and an unknown key gives null rather than a
        // default.
        assertEquals(FileLocation2.SYSTEM, FileLocation2.fromKey("dir_local"));
        assertEquals(FileLocation2.FTP, FileLocation2.fromKey("ftp"));
        assertNull(FileLocation2.fromKey("nowhere"));
    }

    @Test
    public void librariesShowOnlyTheirKindOfFiles() throws Exception {
        File photo = temp.newFile("photo.jpg");
        File folder = temp.newFolder("Photos");
        // The IMAGE library shows a jpg file but not a folder, while FTP accepts the folder.
        assertTrue(FileLocation2.isVisible(FileLocation2.IMAGE, new LocalFileItem(context, FileLocation2.IMAGE, photo)));
        assertFalse(FileLocation2.isVisible(FileLocation2.IMAGE, new LocalFileItem(context, FileLocation2.IMAGE, folder)));
        assertFalse(FileLocation2.isVisible(FileLocation2.MAINSTORAGE,
                new LocalFileItem(context, FileLocation2.MAINSTORAGE, photo)));
        assertTrue(FileLocation2.isVisible(FileLocation2.FTP, new LocalFileItem(context, FileLocation2.FTP, folder)));
    }

    @Test
    public void remoteExceptOneDrive() {
        assertTrue(FileLocation2.isRemoteExceptOneDrive(FileLocation2.FTP));
        assertFalse(FileLocation2.isRemoteExceptOneDrive(FileLocation2.ONEDRIVE));
        assertFalse(FileLocation2.isRemoteExceptOneDrive(FileLocation2.MAINSTORAGE));
    }

    @Test
    public void sdCardTitleAndIconsFollowRemovableAndMounted() throws Exception {
        setSdCard(temp.newFolder("sd").getAbsolutePath(), true);
        assertEquals(R.string.location_sdcard, FileLocation2.SDCARD.getTitleResId());
        assertEquals(R.drawable.icon_sd, FileLocation2.SDCARD.getIconResId());
        assertEquals(R.drawable.icon_sd_s, FileLocation2.SDCARD.getSmallIconResId());

        // gone is never created, so a removable card at that path counts as not mounted and gets
        // icon_sd_no.
        setSdCard(new File(temp.getRoot(), "gone").getAbsolutePath(), true);
        assertEquals(R.drawable.icon_sd_no, FileLocation2.SDCARD.getIconResId());

        // A non-removable path switches the title to internal storage and the icon to main
        // storage, and getRootPath returns the stored path unchanged.
        setSdCard(temp.newFolder("fixed").getAbsolutePath(), false);
        assertEquals(R.string.location_internal_storage, FileLocation2.SDCARD.getTitleResId());
        assertEquals(R.drawable.icon_main_storage, FileLocation2.SDCARD.getIconResId());
        assertEquals(temp.getRoot() + "/fixed", FileLocation2.SDCARD.getRootPath());
    }

    @Test
    public void namesOfSavedAccounts() {
        // addAccount returns the key that later lookups use; the first argument comes back as the
        // display name and the second as the account name.
        int key = AccountStore.forLocation(context, FileLocation2.DROPBOX).addAccount("Work", "me@example.com");
        assertEquals("Work", FileLocation2.getDisplayName(context, FileLocation2.DROPBOX, key));
        assertEquals("me@example.com", FileLocation2.getAccountName(context, FileLocation2.DROPBOX, key));
        // Main storage still has a display name for key 0, while FTP with key 0 and nothing saved
        // has no account name.
        assertEquals("Main storage", FileLocation2.getDisplayName(context, FileLocation2.MAINSTORAGE, 0));
        assertNull(FileLocation2.getAccountName(context, FileLocation2.FTP, 0));
    }
}
