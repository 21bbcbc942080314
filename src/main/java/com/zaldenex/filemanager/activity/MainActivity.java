/*
 * Hosts one fragment at a time in R.id.fragment_container and runs navigation, storage-access
 * requests and the server, cloud and promo-code dialogs. show() creates the location's
 * PasteFragment by reflection, passes it the location, key and path, swaps it into the container
 * and retitles the activity. Back presses go first to the current CommandHost, then to the
 * fragment back stack. One receiver turns USB and media events into StorageMonitor.refresh(). The
 * folder picker is a three-step exchange: requestStorageAccess() saves the request code,
 * requestDocumentTree() saves the location and starts the picker, and onActivityResult() checks
 * the chosen folder against both.
 */
package com.zaldenex.filemanager.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.StorageMonitor;
import com.zaldenex.filemanager.bookmark.Bookmark;
import com.zaldenex.filemanager.dialog.GuideDocumentTreeDialog;
import com.zaldenex.filemanager.dialog.PromoCodeDialogFragment;
import com.zaldenex.filemanager.dialog.ServerDialogFragment;
import com.zaldenex.filemanager.file.AccountStore;
import com.zaldenex.filemanager.fragment.CommandHost;
import com.zaldenex.filemanager.fragment.FileListFragment;
import com.zaldenex.filemanager.fragment.NetworkListFragment;
import com.zaldenex.filemanager.fragment.PasteFragment;
import com.zaldenex.filemanager.fragment.RemoteListFragment;
import com.zaldenex.filemanager.fragment.ServerFragment;
import com.zaldenex.filemanager.fragment.ToolFragment;
import com.zaldenex.filemanager.listener.ActivityCallback;
import com.zaldenex.filemanager.license.billing.LicenseManager;
import com.zaldenex.filemanager.listener.ConnectionListener;
import com.zaldenex.filemanager.settings.Preferences;
import com.zaldenex.filemanager.user.StorageAccess;
import com.zaldenex.filemanager.util.LocalBroadcastHelper;
import com.zaldenex.filemanager.widget.BottomMenu;
import com.fenvoLio.fileManagerPro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cloud.CloudSignIn;

/**
 * The app's one screen: the current location's fragment in a container, with the paste bar under
 * it. It opens Home first; every other location is opened with navigate() and closed with back.
 */
public class MainActivity extends android.app.Activity implements ActivityCallback,
        ServerFragment.ServerMessageListener, PromoCodeDialogFragment.PromoCodeListener,
        PreferenceFragment.OnPreferenceStartFragmentCallback {

    /**
     * What the list screens that aren't file lists (servers, clouds) hear from the activity.
     */
    public interface ActivityListener {
        void onFilterChanged(String filter);

        void onSelectionCleared();

        /**
         * Called on every registered listener when removeLocation() runs and when a remote
         * location is edited.
         */
        void onDataChanged();
    }

    /** The kinds of server to add; FTPS is an FTP server over TLS. */
    private static final String[] REMOTE_TYPES = {"FTP", "FTPS", "SFTP", "SMB", "webdav"};

    /**
     * Notifications loop over a copy of this list, so a listener can add or remove itself from its
     * callback without a ConcurrentModificationException.
     */
    private final List<ActivityListener> listeners = new ArrayList<>();
    /**
     * Created in onCreate() with cancel and paste items; getBottomMenu() hands it to the
     * fragments.
     */
    private BottomMenu pasteBar;
    /** The storage whose folder the document-tree picker was asked for. */
    private FileLocation2 treeLocation;
    /**
     * Request code for the folder picker; requestStorageAccess() replaces it, and
     * onActivityResult() ignores results with any other code.
     */
    private int treeRequest = 3;
    /** A USB device or volume that comes or goes changes the storage Home and the USB screen show. */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // refresh() broadcasts only when the storage reading has changed, so repeated or
            // irrelevant events cost a comparison and nothing more.
            StorageMonitor.getInstance().refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These inits must run before refresh() at the end of onCreate(), which reads
        // Preferences.getInstance() and may broadcast through LocalBroadcastHelper.
        Preferences.init(this);
        StorageAccess.init(this);
        LocalBroadcastHelper.init(this);
        setContentView(R.layout.activity_main);
        pasteBar = new BottomMenu(this, findViewById(R.id.paste_bar));
        pasteBar.addItem(R.id.bottom_menu_cancel_paste, android.R.string.cancel, R.drawable.ic_close, null);
        pasteBar.addItem(R.id.bottom_menu_paste, android.R.string.paste, R.drawable.ic_paste, null);
        // show() retitles only when it pushes a screen, so this listener retitles after pops,
        // including those from the back key and finishSelf().
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateTitle();
            }
        });
        // After recreation the FragmentManager restores the container's fragment itself; showing
        // Home again would replace it.
        if (savedInstanceState == null) {
            show(FileLocation2.HOME, 0, null, false);
        }
        IntentFilter usb = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usb.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbReceiver, usb);
        // Media broadcasts carry a file: URI as data, and a filter without a data scheme does not
        // match intents with data, so the "file" scheme is needed here.
        IntentFilter media = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        media.addDataScheme("file");
        // The same receiver is registered under both filters; the single unregisterReceiver() call
        // in onDestroy() removes both registrations.
        registerReceiver(usbReceiver, media);
        // The first refresh() only stores the reading, because lastState is still null, so nothing
        // is broadcast at startup.
        StorageMonitor.getInstance().refresh();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(usbReceiver);
        super.onDestroy();
    }

    /**
     * Opens the bookmark's location when one is given, else location with its key. src tells
     * which screen asked.
     */
    public void navigate(FileLocation2 location, int key, Bookmark bookmark, String src) {
        // A bookmark overrides the location and key arguments; callers pass null and 0 in that
        // case.
        if (bookmark != null) {
            show(bookmark.getLocation(), bookmark.getKey(), bookmark.getPath(), true);
        } else {
            show(location, key, null, true);
        }
    }

    /**
     * Opens location with its key, at path when one is given: a folder of a file list, or the
     * archive that the archive viewer opens.
     */
    public void show(FileLocation2 location, int key, String path, boolean addToBackStack) {
        PasteFragment fragment;
        try {
            // Needs a public no-argument constructor on the location's fragment class; a
            // reflection failure becomes an IllegalStateException.
            fragment = location.getFragmentClass().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't open " + location, e);
        }
        Bundle args = new Bundle();
        args.putSerializable(FileListFragment.ARG_LOCATION, location);
        args.putInt(FileListFragment.ARG_LOCATION_KEY, key);
        // The archive viewer reads its path under the key "path", all other screens under
        // ARG_PATH; path may be null.
        args.putString(location == FileLocation2.ARCHIVE_VIEWER ? "path" : FileListFragment.ARG_PATH, path);
        fragment.setArguments(args);
        Fragment current = getCurrentFragment();
        // The leaving screen is told it is being hidden before the transaction replaces it.
        if (current instanceof CommandHost) {
            ((CommandHost) current).onHide();
        }
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        // Only the first Home in onCreate() is shown without a back-stack entry, so back from Home
        // reaches super.onBackPressed() and leaves the activity.
        if (addToBackStack) {
            transaction.addToBackStack(location.getName());
        }
        transaction.commit();
        // Runs the commit now, so getCurrentFragment() in updateTitle() already returns the new
        // fragment instead of the old one.
        getFragmentManager().executePendingTransactions();
        updateTitle();
    }

    public Fragment getCurrentFragment() {
        return getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void updateTitle() {
        Fragment current = getCurrentFragment();
        if (current instanceof PasteFragment) {
            PasteFragment screen = (PasteFragment) current;
            String title = screen.getTitle();
            // A null title from the screen falls back to its location's title resource; a fragment
            // that is not a PasteFragment leaves the title as it is.
            setTitle(title != null ? title : getString(screen.getLocationType().getTitleResId()));
        }
    }

    /**
     * A screen reports the location it shows now.
     */
    public void updateLocation(FileLocation2 location, int key) {
        // Sets the title directly; the next back-stack change replaces it through updateTitle().
        setTitle(FileLocation2.getDisplayName(this, location, key));
    }

    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        // A CommandHost that returns true has handled the press itself, so nothing is popped.
        if (current instanceof CommandHost && ((CommandHost) current).onBackPressed()) {
            return;
        }
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * The current screen can't go on (tag says which); it is closed.
     */
    public void finishSelf(boolean error, String tag) {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // Unlike onBackPressed(), this pop is asynchronous; the back-stack listener retitles
            // once it has run.
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * A saved location is gone: its screen is closed if it is open.
     */
    public void removeLocation(FileLocation2 location, int key, String src) {
        Fragment current = getCurrentFragment();
        // The screen is closed only when both its location type and its key match the removed
        // location; listeners are told in any case.
        if (current instanceof PasteFragment && ((PasteFragment) current).getLocationType() == location
                && ((PasteFragment) current).getLocationKey() == key) {
            finishSelf(false, src);
        }
        for (ActivityListener listener : new ArrayList<>(listeners)) {
            listener.onDataChanged();
        }
    }

    public BottomMenu getBottomMenu() {
        return pasteBar;
    }

    public void addActivityListener(ActivityListener listener) {
        listeners.add(listener);
    }

    public void removeActivityListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    public ConnectionListener getConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void onConnected(FileLocation2 location) {
                // The one-argument form opens the location with key 0.
                onConnected(location, 0);
            }

            @Override
            public void onConnected(FileLocation2 location, int key) {
                navigate(location, key, null, "connect");
            }

            @Override
            public void onConnectionFailed(FileLocation2 location, String host, int port, String user) {
            }
        };
    }

    public NetworkListFragment.SelectionListener getNetworkSelectionListener() {
        return new NetworkListFragment.SelectionListener() {
            @Override
            public void onLocationSelected(FileLocation2 location, int key) {
                navigate(location, key, null, "cloud");
            }

            @Override
            public void onBookmarkSelected(Bookmark bookmark) {
                navigate(null, 0, bookmark, "cloud");
            }
        };
    }

    public RemoteListFragment.OnBookmarkActionListener getBookmarkActionListener() {
        return new RemoteListFragment.OnBookmarkActionListener() {
            @Override
            public void onBookmarkClick(Bookmark bookmark) {
                navigate(null, 0, bookmark, "remote");
            }

            @Override
            public void onLocationEdited(FileLocation2 location, int key) {
                for (ActivityListener listener : new ArrayList<>(listeners)) {
                    listener.onDataChanged();
                }
            }
        };
    }

    public ToolFragment.BookmarkSelectListener getBookmarkListener() {
        return new ToolFragment.BookmarkSelectListener() {
            @Override
            public void onBookmarkSelected(Bookmark bookmark) {
                navigate(null, 0, bookmark, "tool");
            }
        };
    }

    /**
     * Asks which kind of server to add, then for its address.
     */
    public void addRemoteLocation() {
        // The list rows are REMOTE_TYPES in order, so which is an index into that array.
        new android.app.AlertDialog.Builder(this).setTitle(R.string.menu_add_remote)
                .setAdapter(new android.widget.ArrayAdapter<>(this, R.layout.select_dialog_item_material, REMOTE_TYPES),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ServerDialogFragment server = new ServerDialogFragment();
                                Bundle args = new Bundle();
                                args.putInt("action", 1);
                                // FTPS uses the FTP location with is_ftps set: which 1 gives
                                // REMOTE_TYPES[0], "FTP", with is_ftps true, and which 2 gives
                                // "SFTP" with is_ftps false.
                                args.putSerializable("location", FileLocation2.fromName(REMOTE_TYPES[which == 1 ? 0 : which]));
                                args.putBoolean("is_ftps", which == 1);
                                server.setArguments(args);
                                server.show(getFragmentManager(), "server");
                            }
                        })
                .create().show();
    }

    /**
     * Asks which cloud service, signs in to it, saves the account under its name and opens it.
     */
    public void showAddLocation() {
        // clouds and titles are filled in the same order, so the dialog index which picks the
        // matching location in clouds.
        final List<FileLocation2> clouds = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (FileLocation2 location : FileLocation2.values()) {
            if (location.getParent() == FileLocation2.CLOUD) {
                clouds.add(location);
                titles.add(getString(location.getTitleResId()));
            }
        }
        new android.app.AlertDialog.Builder(this).setTitle(R.string.menu_add_cloud)
                .setAdapter(new android.widget.ArrayAdapter<>(this, R.layout.select_dialog_item_material, titles),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final FileLocation2 cloud = clouds.get(which);
                                CloudSignIn.signIn(MainActivity.this, cloud.getName(), new CloudSignIn.Callback() {
                                    @Override
                                    public void onSignedIn(String account) {
                                        // The account name is passed as both arguments;
                                        // addAccount() returns the key under which the new account
                                        // is opened.
                                        int key = AccountStore.forLocation(MainActivity.this, cloud)
                                                .addAccount(account, account);
                                        navigate(cloud, key, null, "add_cloud");
                                    }
                                });
                            }
                        })
                .create().show();
    }

    /**
     * Explains why the storage's folder must be chosen (for an operation that was refused, when
     * forOperation), then asks for it; the picker answers to requestCode.
     */
    public void requestStorageAccess(int requestCode, FileLocation2 location, boolean forOperation) {
        treeRequest = requestCode;
        // forOperation selects cause 3, otherwise cause 0 (no error shown).
        showDocumentTreeGuide(location, forOperation ? 3 : 0);
    }

    /**
     * cause: 0 none, 1 a folder below the storage's root was chosen, 2 a folder of another
     * storage, 3 an operation needs the access.
     */
    private void showDocumentTreeGuide(FileLocation2 location, int cause) {
        GuideDocumentTreeDialog dialog = new GuideDocumentTreeDialog();
        Bundle args = new Bundle();
        args.putInt("ERROR_CAUSE", cause);
        args.putSerializable("LOCATION", location);
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "document_tree");
    }

    public void requestDocumentTree(FileLocation2 location) {
        // Saved for onActivityResult(), which needs it to find the storage volume the chosen
        // folder must be the root of.
        treeLocation = location;
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), treeRequest);
    }

    /**
     * The folder chosen in the picker: the storage's root is kept as a persisted grant; any other
     * folder brings the guide back with the reason.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, results for other requests, missing data, and results arriving before
        // any requestDocumentTree() call are ignored.
        if (requestCode != treeRequest || resultCode != RESULT_OK || data == null || treeLocation == null) {
            return;
        }
        StorageVolume volume = ((StorageManager) getSystemService(STORAGE_SERVICE))
                .getStorageVolume(new File(treeLocation.getRootPath()));
        String document = DocumentsContract.getTreeDocumentId(data.getData());
        // A volume's root document id is its UUID plus a colon. For UUID X the root is "X:", so
        // choosing "X:" grants access, "X:Music" brings cause 1 (a folder below the root), and a
        // folder on another volume brings cause 2.
        String root = (volume == null ? "" : volume.getUuid()) + ":";
        if (document.equals(root)) {
            // Persisting the grant keeps read and write access to the tree after the app restarts.
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            showDocumentTreeGuide(treeLocation, document.startsWith(root) ? 1 : 2);
        }
    }

    /**
     * A settings entry that names a fragment: the payment screen's promo code dialog.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, android.preference.Preference pref) {
        // Every fragment request from the settings opens the promo code dialog, whichever
        // preference asked; returning true marks the request as handled.
        new PromoCodeDialogFragment().show(getFragmentManager(), "promo_code");
        return true;
    }

    /**
     * A well-formed code goes to the billing service; one it doesn't redeem is reported invalid.
     */
    @Override
    public void onPromoCodeEntered(String promoCode) {
        // The toast is shown only when redeem() returns false.
        if (!LicenseManager.getInstance().redeem(promoCode)) {
            Toast.makeText(this, R.string.invalid_promo_code, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStatusMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
