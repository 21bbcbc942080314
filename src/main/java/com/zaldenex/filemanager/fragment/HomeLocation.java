/*
 * Builds the home list of locations and bookmarked folders, and opens the one that is tapped.
 * showEntries fills entries in a fixed order (storages, libraries, tools, then the SD card's extra
 * entries) and reloads the bookmarks, then gives the list one row for each entry and each
 * bookmark, in that same order. onItemClick turns a row position back into an entry or a bookmark
 * by relying on that order. A storage status broadcast, heard between onViewCreated and
 * onDestroyView, runs showEntries again on the current view.
 */
package com.zaldenex.filemanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.StorageMonitor;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.bookmark.Bookmark;
import com.zaldenex.filemanager.file.NodeUtils;
import com.zaldenex.filemanager.settings.Preferences;
import com.zaldenex.filemanager.util.LocalBroadcastHelper;
import com.zaldenex.filemanager.widget.IconListAdapter;
import com.fenvoLio.fileManagerPro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The first screen: the locations a user opens directly. The SD card and USB storage are listed
 * only while they are there, and so are the SD card's storage analysis and recycle bin. The
 * bookmarked folders follow. A change of the storage status builds the entries again.
 */
public class HomeLocation extends PasteFragment implements AdapterView.OnItemClickListener {

    /**
     * The rows of the list from the top, in display order; a location may appear twice, and the
     * second copy stands for the SD card's.
     */
    private final List<FileLocation2> entries = new ArrayList<>();
    /**
     * The bookmarked folders, shown after all entries; a row position minus entries.size() indexes
     * them.
     */
    private List<Bookmark> folders;
    private final BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only while the view exists, so getView() gives the list
            // to rebuild.
            showEntries(getView());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false: the fragment manager attaches the view to the container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        showEntries(view);
        super.onViewCreated(view, savedInstanceState);
        // Registered after the first build, so each later rebuild answers a status change.
        LocalBroadcastHelper.getInstance().registerReceiver(StorageMonitor.ACTION_STORAGE_STATUS_CHANGED, storageReceiver);
    }

    private void showEntries(View view) {
        // Cleared first, since a rebuild would otherwise append to the old rows and shift every
        // position.
        entries.clear();
        Preferences preferences = Preferences.getInstance();
        for (FileLocation2 location : new FileLocation2[]{FileLocation2.MAINSTORAGE, FileLocation2.SDCARD,
                FileLocation2.DOWNLOAD, FileLocation2.SYSTEM, FileLocation2.USBSTORAGE}) {
            // The SD card is kept only while mounted and USB storage only while its status is
            // AVAILABLE; the other three are always kept.
            if ((location != FileLocation2.SDCARD || preferences.isSdCardMounted())
                    && (location != FileLocation2.USBSTORAGE
                    || preferences.getStatus(Preferences.Type.USB_DEVICE) == Preferences.Status.AVAILABLE)) {
                entries.add(location);
            }
        }
        entries.addAll(FileLocation2.getLibraryLocations());
        for (FileLocation2 location : new FileLocation2[]{FileLocation2.NEW_FILES, FileLocation2.REMOTE,
                FileLocation2.CLOUD, FileLocation2.APP, FileLocation2.TOOL, FileLocation2.STORAGE_ANALYSIS,
                FileLocation2.LARGE_FOLDERS, FileLocation2.RECYCLE_BIN_CARD}) {
            entries.add(location);
        }
        // Both are already in the list; the copies added here get key 1 from keyOf, and their
        // label names the SD card.
        if (preferences.isSdCardMounted()) {
            entries.add(FileLocation2.STORAGE_ANALYSIS);
            entries.add(FileLocation2.RECYCLE_BIN_CARD);
        }
        IconListAdapter adapter = new IconListAdapter();
        for (int i = 0; i < entries.size(); i++) {
            String name = FileLocation2.getDisplayName(getActivity(), entries.get(i), 0);
            // Key 0 shows the bare name; key 1 formats location_of_storage with the name and the
            // SD card's title.
            adapter.add(getResources().getDrawable(entries.get(i).getIconResId(), null), keyOf(i) == 0 ? name
                    : getString(R.string.location_of_storage, name, getString(FileLocation2.SDCARD.getTitleResId())));
        }
        // Read again on each build, so the rows and the folders used by onItemClick stay in step.
        folders = Bookmark.getFolders(getActivity());
        for (Bookmark folder : folders) {
            adapter.add(getResources().getDrawable(FileLocation2.FAVORITE.getIconResId(), null),
                    NodeUtils.getFileName(folder.getPath()));
        }
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        // Setting this fragment as listener routes taps to onItemClick.
        list.setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes, so no broadcast rebuilds a destroyed list.
        LocalBroadcastHelper.getInstance().unregisterReceiver(storageReceiver);
        super.onDestroyView();
    }

    /**
     * The location key of entry i: 1, the SD card's, for the second entry of a location.
     */
    private int keyOf(int i) {
        // Example: if STORAGE_ANALYSIS sits at 9 and again at 15, indexOf gives 9 for both, so
        // keyOf(9) is 0 and keyOf(15) is 1.
        return entries.indexOf(entries.get(i)) < i ? 1 : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);
    }

    /**
     * Settings opens the settings screen in the activity's container; back returns Home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_settings) {
            return super.onOptionsItemSelected(item);
        }
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingsFragment())
                .addToBackStack("settings").commit();
        // True marks the item as handled, so it is not passed on.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows past the entries are bookmarks: with 20 entries, row 22 opens folders.get(2) with
        // no location and key 0.
        if (position < entries.size()) {
            ((MainActivity) getActivity()).navigate(entries.get(position), keyOf(position), null, "home");
        } else {
            ((MainActivity) getActivity()).navigate(null, 0, folders.get(position - entries.size()), "home");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.HOME;
    }

    @Override
    public int getLocationKey() {
        return 0;
    }

    @Override
    public void doPaste() {
    }
}
