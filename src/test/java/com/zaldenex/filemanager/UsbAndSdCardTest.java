/*
 * Exercises removable storage end to end. The USB drive's files are read from a folder named by
 * the usb.storage.root system property, and its presence is driven by UsbManager devices plus
 * attach and detach broadcasts. The SD card is a removable, mounted volume added to
 * StorageManager. Setup only makes the folders and binds CommandService. Each test chooses whether
 * to attach or insert before or after building its MainActivity, which decides whether Home must
 * pick up the change live. The tests browse, copy, analyse, restore and grant a document tree
 * through Screens and the StorageAnalysisTest helpers.
 */
package com.zaldenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Process;
import android.os.storage.StorageManager;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.TextView;

import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.file.LocalStorageProvider;
import com.zaldenex.filemanager.fragment.HomeLocation;
import com.fenvoLio.fileManagerPro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A USB drive (the driver stand-in over a folder the test makes) attached and detached through
 * the host's UsbManager, and an SD card volume set in its StorageManager.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbAndSdCardTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File storage;
    private File sdCard;

    @Before
    public void makeStorage() throws IOException {
        storage = temp.newFolder("storage");
        // The content "local" is checked byte for byte after it has been pasted onto the drive.
        Files.write(new File(storage, "local.txt").toPath(), "local".getBytes());
        BrowseLocalStorageTest.setMainStorage(storage.getPath());
        sdCard = temp.newFolder("sdcard");
        // At setup the SD card folder holds only photo.jpg, an empty file, which is the only name
        // its list shows in the home test.
        new File(sdCard, "photo.jpg").createNewFile();
        // Bound before any activity is built so that a bind to CommandService from the activity is
        // answered.
        Screens.bindCommandService();
    }

    private void insertSdCard() {
        Context app = RuntimeEnvironment.getApplication();
        // The volume is removable, mounted and labelled SD card. Its fs UUID is the volume id that
        // the document tree test puts before the colon in its tree ids.
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("sd", sdCard, "SD card", Process.myUserHandle(), "mounted")
                        .setIsRemovable(true).setFsUuid("1234-ABCD").build());
    }

    /** Attaches a drive holding the folder's files. */
    private static UsbDevice attachDrive(File drive) {
        // The system property is global to the JVM and each call overwrites it, so the latest
        // attach decides which folder the drive reads.
        System.setProperty("usb.storage.root", drive.getPath());
        // A bare device made without running a constructor, with only its name field set. The true
        // passed to the shadow grants the app permission for it.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        // The attach broadcast comes after the device list update, so a receiver that queries
        // UsbManager on it finds the device.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        return device;
    }

    private static void detachDrive(UsbDevice device) {
        // The device leaves the manager before the detach broadcast, so a receiver that re-reads
        // the list no longer finds it.
        shadowOf(usbManager()).removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    @Test
    public void usbStorageBrowsesTakesAPasteAndLeavesWhenDetached() throws IOException {
        File drive = temp.newFolder("usb");
        Files.write(new File(drive, "drive.txt").toPath(), "usb".getBytes());
        // Attached before the activity is built, so Home already has the USB storage row.
        UsbDevice device = attachDrive(drive);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(activity, "Main storage");
        Screens.waitFor(() -> Screens.names(activity).contains("local.txt"));
        Screens.select(activity, "local.txt");
        Screens.click(activity, R.id.bottom_menu_copy);
        activity.onBackPressed();
        Screens.tap(activity, "USB storage");
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("drive.txt")));
        // Paste into the drive's folder. The list then shows both files, and the copy on disk
        // holds the original bytes.
        Screens.click(activity, R.id.bottom_menu_paste);
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("drive.txt", "local.txt")));
        assertEquals("local", new String(Files.readAllBytes(new File(drive, "local.txt").toPath())));

        detachDrive(device);
        // Detaching while the drive's list is open sends the activity back to Home, where the row
        // is gone.
        Screens.waitFor(() -> activity.getCurrentFragment() instanceof HomeLocation);
        assertFalse(Screens.names(activity).contains("USB storage"));
    }

    @Test
    public void homeFollowsUsbAndSdCardChanges() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Here the drive is attached after the activity exists, so Home must add its row live. The
        // folder it points at is not browsed in this test.
        UsbDevice device = attachDrive(sdCard);
        Screens.waitFor(() -> Screens.names(activity).contains("USB storage"));
        insertSdCard();
        // The volume is added before the mounted broadcast, so Home finds it when it reacts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sdCard)));
        Screens.waitFor(() -> Screens.names(activity).contains("SD card"));
        Screens.tap(activity, "SD card");
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("photo.jpg")));
        activity.onBackPressed();
        detachDrive(device);
        Screens.waitFor(() -> !Screens.names(activity).contains("USB storage"));
        // The volume list is emptied before the unmounted broadcast, in the same order as the
        // insert, so the SD card row goes away.
        shadowOf((StorageManager) activity.getSystemService(Context.STORAGE_SERVICE)).resetStorageVolumeList();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(sdCard)));
        Screens.waitFor(() -> !Screens.names(activity).contains("SD card"));
    }

    @Test
    public void usbStorageWhoseDriveCantBeReadLeaves() {
        // The drive root is a folder that does not exist, so opening USB storage fails. The
        // activity falls back to Home and toasts connection_failed with the location's name.
        attachDrive(new File(sdCard, "gone"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(activity, "USB storage");
        Screens.waitFor(() -> activity.getCurrentFragment() instanceof HomeLocation);
        assertEquals(activity.getString(R.string.connection_failed, "USB storage"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdCardAnalysisAndRecycleBinOpenFromHome() throws IOException {
        // 11 << 20 is 11,534,336 bytes (11 MB), which puts big.bin on the large files card while
        // the 9-byte files stay off it.
        Files.write(new File(sdCard, "big.bin").toPath(), new byte[11 << 20]);
        for (String name : new String[]{".recycle/old.txt", ".recycle/old2.txt", ".recycle/new.txt",
                "Android/data/org.sd.maps/cache/t.db"}) {
            new File(sdCard, name).getParentFile().mkdirs();
            Files.write(new File(sdCard, name).toPath(), new byte[9]);
        }
        // .index maps new.txt to an old path under Docs, which does not exist yet, so restoring it
        // must create Docs/new.txt.
        Files.write(new File(sdCard, ".recycle/.index").toPath(), ("new.txt=" + sdCard + "/Docs/new.txt").getBytes());
        insertSdCard();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The SD card's analysis has its own Home row, labelled with the card's name.
        Screens.tap(activity, "Storage analysis (SD card)");
        Screens.waitFor(() -> Arrays.asList("big.bin").equals(StorageAnalysisTest.rows(activity, R.string.large_files)));
        StorageAnalysisTest.card(activity, R.string.large_files).findViewById(R.id.more).performClick();
        // Biggest first: big.bin at 11 MB, t.db at 9 bytes, then the empty photo.jpg. The 9-byte
        // files in .recycle and the .index file are not listed, although t.db has the same size.
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("big.bin", "t.db", "photo.jpg")));
        activity.onBackPressed();
        Screens.waitFor(() -> StorageAnalysisTest.card(activity, R.string.app_caches) != null);
        StorageAnalysisTest.card(activity, R.string.app_caches).findViewById(R.id.more).performClick();
        Screens.waitFor(() -> Screens.names(activity).contains("org.sd.maps"));
        activity.onBackPressed();
        // The first Back leaves the caches list and the second leaves the analysis, so the SD
        // card's recycle bin row on Home can be tapped.
        activity.onBackPressed();
        Screens.tap(activity, "Recycle bin (SD card)");
        Screens.waitFor(() -> StorageAnalysisTest.card(activity, R.string.recycle_bin) != null);
        // Tapping the card itself opens the bin's full list, where items are selected and acted
        // on.
        StorageAnalysisTest.card(activity, R.string.recycle_bin).performClick();
        Screens.select(activity, "new.txt");
        Screens.click(activity, R.id.bottom_menu_restore);
        Screens.waitFor(() -> new File(sdCard, "Docs/new.txt").exists());
        Screens.select(activity, "old2.txt");
        Screens.click(activity, R.id.bottom_menu_permanently_delete);
        StorageAnalysisTest.confirm();
        // After new.txt is restored and old2.txt is deleted for good, old.txt is the only row
        // left.
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("old.txt")));
        activity.onBackPressed();
        Screens.waitFor(() -> Arrays.asList("old.txt").equals(StorageAnalysisTest.rows(activity, R.string.recycle_bin)));
        // Emptying the bin from its card then removes the last file on disk.
        StorageAnalysisTest.card(activity, R.string.recycle_bin).findViewById(R.id.clear).performClick();
        StorageAnalysisTest.confirm();
        Screens.waitFor(() -> !new File(sdCard, ".recycle/old.txt").exists());
    }

    @Test
    public void documentTreeGrantNeedsTheVolumeRoot() {
        insertSdCard();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Asks for SD card access, which opens the guide dialog that pickFolder reads.
        activity.requestStorageAccess(3, FileLocation2.SDCARD, true);
        // The first guide shows the plain SD card request. The DCIM subfolder picked in answer is
        // refused, so the second guide shows the not-root error. Picking the volume root then ends
        // the flow with a persisted write grant, after which SD card access is no longer needed.
        assertEquals(activity.getString(R.string.document_tree_for_operation_sdcard), pickFolder(activity, "1234-ABCD:DCIM"));
        assertEquals(activity.getString(R.string.document_tree_failed_not_root_sdcard), pickFolder(activity, "1234-ABCD:"));
        assertTrue(activity.getContentResolver().getPersistedUriPermissions().get(0).isWritePermission());
        assertFalse(LocalStorageProvider.needsStorageAccess(activity, FileLocation2.SDCARD));
    }

    /** Reads the guide's error, taps OK and answers the picker with the folder; returns the error. */
    private static String pickFolder(MainActivity activity, String folder) {
        // Idles so that the guide dialog is showing before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        String error = ((TextView) guide.findViewById(R.id.document_tree_error_msg)).getText().toString();
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping OK must have started the system folder picker. Its result is fed back as a tree
        // URI from the external storage provider for the given folder id.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", folder)));
        return error;
    }
}
