/*
 * Lists a folder in three steps: a background load on a single worker thread, a post back to the
 * main thread, then a redraw of the list or grid through FileAdapter from the shared files list.
 * Each load carries a number from loadId, and a result whose number is no longer current is
 * dropped, so only the newest load shows. The selection lives in the adapter view's checked
 * positions; each change goes through onSelectionUpdated, which drives the bottom menu and the
 * more menu. Menu actions become FileOperation commands, and commandListener lists the folder
 * again when they end. Subclasses change the behaviour through the protected flag methods, whose
 * defaults suit an editable local folder.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.webkit.MimeTypeMap;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.bookmark.Bookmark;
import com.zaldenex.filemanager.command.Clipboard;
import com.zaldenex.filemanager.command.CommandTask;
import com.zaldenex.filemanager.command.TaskRunner;
import com.zaldenex.filemanager.dialog.DialogClickListener;
import com.zaldenex.filemanager.dialog.ExtractDialogFragment;
import com.zaldenex.filemanager.dialog.FilePropertiesDialog;
import com.zaldenex.filemanager.dialog.OpenAsDialog;
import com.zaldenex.filemanager.file.ArchiveFactory;
import com.zaldenex.filemanager.file.FileDirectory;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.FileType;
import com.zaldenex.filemanager.file.LocalFileItem;
import com.zaldenex.filemanager.file.MediaFileItem;
import com.zaldenex.filemanager.file.NodeUtils;
import com.zaldenex.filemanager.file.Provider;
import com.zaldenex.filemanager.file.RemoteFileItem;
import com.zaldenex.filemanager.file.SortOrder;
import com.zaldenex.filemanager.listener.SimpleClickListener;
import com.zaldenex.filemanager.operation.FileOperation;
import com.zaldenex.filemanager.user.UserSettings;
import com.zaldenex.filemanager.widget.BottomMenu;
import com.zaldenex.filemanager.widget.FileListView;
import com.zaldenex.filemanager.widget.PathBar;
import com.fenvoLio.fileManagerPro.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The files of one folder of one location, listed through the location's FileDirectory off the
 * UI thread. MainActivity passes the location ("location"), its key ("location_key") and
 * optionally a folder ("folder") as arguments. A tap opens a folder, back goes up a level; a long
 * tap selects, and the bottom menu acts on the selection.
 */
public abstract class FileListFragment extends PasteFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Argument keys MainActivity uses to hand over the location type (a FileLocation2), its int
     * key and an optional start folder.
     */
    public static final String ARG_LOCATION = "location";
    public static final String ARG_LOCATION_KEY = "location_key";
    public static final String ARG_PATH = "folder";

    /**
     * Static, so every list screen shares this one worker thread: loads and connects from all
     * screens run one at a time, in the order they were submitted.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    /**
     * Built in onViewCreated, as are the other view fields below, so they are null before the view
     * exists.
     */
    protected PathBar pathBar;
    protected BottomMenu bottomMenu;
    protected FileListView listView;
    /**
     * The same object as listView; it stays the list even in grid mode, when items points to the
     * grid instead.
     */
    protected FileListView listController;
    /** What shows the files: listView, or the grid in grid mode. */
    private AbsListView items;
    /**
     * Each bottom-menu button sends its id and the current selection to onBottomMenuItemClicked,
     * with showSnackbar true; the popup more menu passes false.
     */
    protected SimpleClickListener bottomMenuListener = new SimpleClickListener() {
        @Override
        public void onClicked(View v) {
            onBottomMenuItemClicked(v.getId(), getSelectedItems(), true);
        }
    };

    /**
     * Posts the background results back to the main thread, where the views and the files list may
     * be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The adapter's data, changed only on the main thread; positions in the adapter view are
     * indexes into this list.
     */
    private final List<FileItem> files = new ArrayList<>();
    private final FileAdapter adapter = new FileAdapter();
    /**
     * Kept from onAttach so getAppContext still works when getActivity() returns null.
     */
    private Context appContext;
    /**
     * Made lazily by getOperator and kept for the fragment's whole life.
     */
    private FileDirectory directory;
    private FileItem currentFile;
    /**
     * Survives a rebuilt view because it is a field of the fragment; onViewCreated sets it only
     * while it is still null.
     */
    private String currentPath;
    private SwipeRefreshLayout swipeRefresh;
    private TextView messageView;
    private TextView footerView;
    private PopupMenu moreMenu;
    private ConnectionStatus connectionStatus = new ConnectionStatus();
    /**
     * Hold the archive and the entry paths between extractFiles and the dialog's answer in
     * onExtractModeSelected.
     */
    private String extractArchivePath;
    private List<String> extractPaths;
    /**
     * Raised for each listing and when the view goes; a posted result is used only if its number
     * still matches.
     */
    private int loadId;
    /**
     * True while at least one item is checked; in that state a tap toggles an item instead of
     * opening it.
     */
    private boolean selecting;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context outlives the activity, so background work can keep it safely.
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh item never shows.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pathBar = new PathBar((TextView) view.findViewById(R.id.pathbar));
        messageView = (TextView) view.findViewById(R.id.list_message);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.listview_swipe_refresh_layout);
        // A subclass can turn the pull gesture off while the loading spinner still works through
        // showLoading.
        swipeRefresh.setEnabled(isSwipeRefreshEnabled());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FileListFragment.this.onRefresh();
            }
        });
        listView = (FileListView) view.findViewById(R.id.list);
        listController = listView;
        // The footer is added before any adapter is set, which older ListView versions require.
        if (isFooterEnabled()) {
            footerView = new TextView(view.getContext());
            listView.addFooterView(footerView, null, false);
        }
        items = listView;
        // In grid mode the list is hidden and the grid takes over as items; everything below works
        // on items, so both modes behave the same.
        if (isGridMode()) {
            listView.setVisibility(View.GONE);
            items = (AbsListView) view.findViewById(R.id.grid);
            items.setVisibility(View.VISIBLE);
        }
        items.setAdapter(adapter);
        // Multiple choice makes the view keep the checked positions that getSelectedItems and
        // hasSelection read.
        items.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has toggled the item's check already: that is undone, and the screen's
                // onItemClick decides what the tap does.
                items.setItemChecked(position, !items.isItemChecked(position));
                FileListFragment.this.onItemClick(parent, view, position, id);
                // Runs after every tap, because the tap may have toggled a check and the menus
                // have to follow it.
                onSelectionUpdated();
            }
        });
        items.setOnItemLongClickListener(this);
        setupBottomMenu(view.findViewById(R.id.bottom_menu_layout));
        super.onViewCreated(view, savedInstanceState);

        pathBar.setRootTitle(getRootTitle());
        if (currentPath == null) {
            if (getOperator() == null) {
                // The location could not be opened, and its screen is leaving.
                return;
            }
            // The first time, the "folder" argument is used when given; otherwise the location's
            // root path.
            currentPath = getArguments() != null && getArguments().getString(ARG_PATH) != null ? getArguments().getString(ARG_PATH)
                    : getOperator().getRootPath();
        }
        // Loads the folder again each time the view is built, for example after returning from the
        // back stack.
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets subclasses react each time the screen comes to the front.
        onShow();
    }

    @Override
    public void onDestroyView() {
        // Results of a load still running are dropped.
        loadId++;
        super.onDestroyView();
    }

    // --- What the location is

    @Override
    public FileLocation2 getLocationType() {
        // Needs the arguments to be set, because there is no fallback here; getLocationKey, by
        // contrast, falls back to 0.
        return (FileLocation2) getArguments().getSerializable(ARG_LOCATION);
    }

    @Override
    public int getLocationKey() {
        return getArguments() == null ? 0 : getArguments().getInt(ARG_LOCATION_KEY, 0);
    }

    @Override
    public String getTitle() {
        return getRootTitle();
    }

    /**
     * The title of the location's root, shown first in the path bar.
     */
    protected String getRootTitle() {
        // Built from the location type and key, so several saved accounts of one service get their
        // own titles.
        return FileLocation2.getDisplayName(getAppContext(), getLocationType(), getLocationKey());
    }

    /**
     * Lazily built from the location type and key as they are at the first call; later calls
     * return the same object.
     */
    public FileDirectory getOperator() {
        if (directory == null) {
            directory = new FileDirectory(getAppContext(), getLocationType(), getLocationKey());
        }
        return directory;
    }

    public Context getAppContext() {
        // Falls back to the activity only before onAttach has stored a context.
        return appContext != null ? appContext : getActivity().getApplicationContext();
    }

    public int getConnectionKey() {
        return getLocationKey();
    }

    /**
     * The folder shown now.
     */
    public FileItem getCurrentFile() {
        return currentFile;
    }

    public AbsListView getListView() {
        return items;
    }

    protected SortOrder getSortOrder(Context context) {
        // The order comes from the name the location type stores, so every folder of one location
        // sorts the same way.
        return SortOrder.fromName(getLocationType().getSortOrder());
    }

    // --- Flags a location sets

    @Override
    public boolean isEditable() {
        // The flags below are defaults for an editable local folder; a location overrides the ones
        // that differ.
        return true;
    }

    @Override
    public boolean canPasteHere() {
        // Follows isEditable unless overridden, so a read-only list also refuses a paste.
        return isEditable();
    }

    public boolean isShareable() {
        return true;
    }

    /**
     * Whether the folder above the location's root can be reached.
     */
    protected boolean isRootSupported() {
        return true;
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    protected boolean isSwipeRefreshEnabled() {
        return true;
    }

    /**
     * Whether the number of items shows under the list.
     */
    protected boolean isFooterEnabled() {
        return false;
    }

    protected boolean isSelectionEnabled() {
        return true;
    }

    protected boolean isLongClickEnabled() {
        return true;
    }

    /**
     * Whether a plain tap checks an item instead of opening it.
     */
    protected boolean isCheckable() {
        return false;
    }

    protected boolean isMultiSelect() {
        return true;
    }

    protected boolean showSelectionCount() {
        return false;
    }

    protected boolean isAddSupported() {
        // Also follows isEditable unless overridden.
        return isEditable();
    }

    protected boolean isUploadSupported() {
        return false;
    }

    /**
     * Whether the files show in a grid: the view type chosen in the settings.
     */
    protected boolean isGridMode() {
        // Read once in onViewCreated, so a change of the setting shows when the view is next
        // built.
        return UserSettings.isGridView(getAppContext());
    }

    protected boolean isSortable() {
        return getLocationType().isSortable();
    }

    protected boolean hasSizeColumn() {
        return true;
    }

    protected boolean isRecursive() {
        return false;
    }

    // --- Loading

    /**
     * Lists the current folder again. Remote locations, and USB storage until it is connected,
     * start from their connect flow, which calls onConnectResult.
     */
    public void reload() {
        // The spinner starts before either branch, so it shows for a local listing as well as for
        // a connect.
        onStartLoad();
        FileLocation2 type = getLocationType();
        // Local storage lists at once; remote locations, and USB storage until connectionStatus is
        // marked connected, first run the directory's load on the worker.
        if (!FileLocation2.isRemoteLocation(type)
                && (type != FileLocation2.USBSTORAGE || connectionStatus.connected)) {
            onLoadData();
            return;
        }
        final FileDirectory dir = getOperator();
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                IOException failure = null;
                try {
                    // The directory's load runs before any listing; any IOException counts as a
                    // failed connect and is passed on as the data.
                    dir.load();
                } catch (IOException e) {
                    failure = e;
                }
                final IOException result = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is done if the view has gone while the worker ran.
                        if (getView() != null) {
                            onConnectResult(result == null, result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        reload();
    }

    public void onStartLoad() {
        showLoading(true);
    }

    void onLoadData() {
        // Captures the number, directory, path and sort order on the main thread, so a later
        // change of currentPath cannot alter this run.
        final int id = ++loadId;
        final FileDirectory dir = getOperator();
        final String path = currentPath;
        final SortOrder order = getSortOrder(getAppContext());
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                List<FileItem> loaded = null;
                FileItem folder = null;
                try {
                    loaded = dir.listFiles(path);
                    // Sorts in place on the worker, so the main thread only copies the list.
                    order.sort(loaded);
                    folder = dir.createItem(path);
                } catch (IOException | RuntimeException e) {
                    loaded = null;
                }
                final List<FileItem> result = loaded;
                final FileItem shown = folder;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops stale results: if load 3 is still running when the user opens a
                        // folder and load 4 starts, load 3's result arrives with id 3 against
                        // loadId 4 and is ignored.
                        if (id == loadId && getView() != null) {
                            onLoadFinished(shown, result);
                        }
                    }
                });
            }
        });
    }

    private void onLoadFinished(FileItem folder, List<FileItem> result) {
        showLoading(false);
        if (result == null) {
            // On failure the old files stay in the adapter but are hidden behind the error
            // message.
            showError(true, "load");
            return;
        }
        showError(false, null);
        currentFile = folder;
        files.clear();
        files.addAll(result);
        // Checked positions point into the old list, so they are cleared before the new files are
        // shown.
        items.clearChoices();
        adapter.notifyDataSetChanged();
        onSelectionUpdated();
        String root = getOperator().getRootPath();
        // Shows the path relative to the root: with root "/storage/emulated/0",
        // "/storage/emulated/0/Download" shows as "/Download"; a path outside the root shows in
        // full.
        pathBar.setPath(currentPath.startsWith(root) ? currentPath.substring(root.length()) : currentPath);
        if (footerView != null) {
            // The plural form is chosen by the count, which also fills the text, as in "1 item" or
            // "12 items".
            footerView.setText(getResources().getQuantityString(R.plurals.num_items_plurals, files.size(), files.size()));
        }
        // Told last, after the list, the path bar and the footer match the new folder.
        onPathChanged(currentPath);
    }

    /**
     * Empties the list without touching currentPath or the selection.
     */
    public void clearFiles() {
        files.clear();
        adapter.notifyDataSetChanged();
    }

    public void showLoading(boolean loading) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(loading);
        }
    }

    /**
     * Shows the loading-error message in place of the list; reason says what failed, for the log.
     */
    public void showError(boolean show, String reason) {
        // Before the view exists there is nothing to show or hide, and nothing is logged.
        if (messageView == null) {
            return;
        }
        messageView.setText(R.string.loading_error);
        messageView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The error and the list swap places, so only one of them is visible.
        swipeRefresh.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            logEvent(false, "LOADING ERROR " + getLocationType() + " " + reason);
        }
    }

    /**
     * Moving to a folder only changes the path and lists again; the old files stay until the new
     * ones arrive.
     */
    private void openFolder(String path) {
        currentPath = path;
        reload();
    }

    @Override
    public boolean onBackPressed() {
        // Back first drops a selection, then goes up one folder, and returns false only at or
        // outside the root, so the activity then handles back itself.
        if (hasSelection()) {
            clearSelection();
            return true;
        }
        String root = getOperator().getRootPath();
        if (currentPath != null && !currentPath.equals(root) && currentPath.startsWith(root)) {
            // Goes to the parent folder as NodeUtils.getParentPath gives it, and stops once the
            // root is reached.
            openFolder(NodeUtils.getParentPath(currentPath));
            return true;
        }
        return false;
    }

    // --- The connect flow of remote locations

    public void onConnectResult(boolean connected, Object data) {
        handleConnectResult(connected, data, getRootTitle());
    }

    /**
     * The title names the location in the failure toast; on success the folder is listed.
     */
    public void handleConnectResult(boolean connected, Object data, String title) {
        if (connected) {
            onConnectSuccess();
        } else {
            // A failed connect shows the toast and the error message, and lists nothing.
            Toast.makeText(getActivity(), getString(R.string.connection_failed, title), Toast.LENGTH_LONG).show();
            showError(true, "connect");
        }
    }

    public void onConnectSuccess() {
        onLoadData();
    }

    public void onConnected() {
    }

    public void onDisconnect() {
    }

    public void onConnectionChanged() {
    }

    /**
     * The screen is in front again.
     */
    public void onShow() {
    }

    /**
     * A command of this screen ended; the folder is listed again.
     */
    public void onOperationResult(boolean success, Object extras) {
        reload();
    }

    /**
     * Both getters return the same ConnectionStatus object.
     */
    public ConnectionStatus getFileHelper() {
        return connectionStatus;
    }

    public ConnectionStatus getStatusBar() {
        return connectionStatus;
    }

    /**
     * Where a remote list stands in its connect flow.
     */
    public class ConnectionStatus {
        /**
         * Flags set only through the methods below; refresh reads them to decide what the path bar
         * shows.
         */
        private boolean connected;
        private boolean loading;

        public Provider getProvider() {
            return getOperator().getFileProvider();
        }

        public void onStartLoad() {
            loading = true;
        }

        public void onConnectResult() {
            loading = false;
        }

        public void onConnected() {
            connected = true;
        }

        public void onDisconnected() {
            connected = false;
        }

        /**
         * Shows the state in the path bar: the root title alone while not connected.
         */
        public void refresh() {
            pathBar.setRootTitle(getRootTitle());
            // While loading or not connected, the path part is cleared, so only the root title
            // shows.
            if (!connected || loading) {
                pathBar.setPath("");
            }
        }
    }

    // --- Selection and menus

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In a selection, or where a tap checks, the tap toggles the item's check; else it opens.
        if (isCheckable() || selecting) {
            items.setItemChecked(position, !items.isItemChecked(position));
            return;
        }
        // The position indexes files directly; the footer has no entry there, but it was added as
        // not selectable.
        FileItem item = files.get(position);
        if (item.isDirectory()) {
            // Folders open in place, local .zip files open in the archive viewer, and any other
            // file opens by its MIME type.
            openFolder(item.getPath());
        } else if (isZip(item)) {
            ((MainActivity) getActivity()).show(FileLocation2.ARCHIVE_VIEWER, 0, item.getPath(), true);
        } else {
            open(item, mimeTypeOf(item), false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false when a subclass turns selection or long taps off, so the long tap is not
        // consumed.
        if (!isSelectionEnabled() || !isLongClickEnabled()) {
            return false;
        }
        // A long tap toggles the item's check in any state, so it both starts a selection and
        // removes items from it.
        items.setItemChecked(position, !items.isItemChecked(position));
        onSelectionUpdated();
        return true;
    }

    private void onSelectionUpdated() {
        List<FileItem> selected = getSelectedItems();
        selecting = !selected.isEmpty();
        // On a single-select screen a second check clears the whole selection; the nested
        // onSelectionUpdated call then hides the bottom menu.
        if (!isMultiSelect() && selected.size() > 1) {
            clearSelection();
            return;
        }
        // The bottom menu shows exactly while something is checked.
        bottomMenu.setVisibility(selected.isEmpty() ? View.GONE : View.VISIBLE);
        onSelectionChanged(selected);
        if (selected.size() == 1) {
            onFileSelected(selected.get(0));
        }
    }

    public List<FileItem> getSelectedItems() {
        List<FileItem> selected = new ArrayList<>();
        // Walks only the indexes of files, so the footer's position is never counted, and items
        // come out in list order.
        SparseBooleanArray checked = items.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                selected.add(files.get(i));
            }
        }
        return selected;
    }

    @Override
    public boolean hasSelection() {
        // False before the view is built, when items is still null.
        return items != null && items.getCheckedItemCount() > 0;
    }

    private void clearSelection() {
        items.clearChoices();
        // Rows draw their activated state in getView, so they are redrawn to lose the highlight.
        adapter.notifyDataSetChanged();
        onSelectionUpdated();
    }

    /**
     * The bottom menu of a selection: copy, cut, rename, delete and more.
     */
    protected void setupBottomMenu(View layout) {
        bottomMenu = new BottomMenu(getActivity(), layout);
        bottomMenu.addItem(R.id.bottom_menu_copy, android.R.string.copy, R.drawable.ic_copy, bottomMenuListener);
        bottomMenu.addItem(R.id.bottom_menu_cut, android.R.string.cut, R.drawable.ic_cut, bottomMenuListener);
        bottomMenu.addItem(R.id.bottom_menu_rename, R.string.menu_rename, R.drawable.ic_rename, bottomMenuListener);
        bottomMenu.addItem(R.id.bottom_menu_delete, R.string.menu_delete, R.drawable.ic_delete, bottomMenuListener);
        bottomMenu.addItem(R.id.bottom_menu_more, R.string.menu_more, R.drawable.ic_more, bottomMenuListener);
        // The popup is anchored to the bottom menu's "more" button and reports its items with
        // showSnackbar false.
        moreMenu = new PopupMenu(getActivity(), layout.findViewById(R.id.bottom_menu_more));
        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onBottomMenuItemClicked(item.getItemId(), getSelectedItems(), false);
            }
        });
    }

    /**
     * The "more" menu of the selection.
     */
    public PopupMenu getMoreMenu() {
        return moreMenu;
    }

    /**
     * Any change of the selection; every item the bottom menu acts on is enabled.
     */
    protected void onSelectionChanged(List<FileItem> selected) {
        // Refreshes the bottom menu first, then narrows it: rename needs exactly one item, and a
        // read-only list allows no cut, rename or delete.
        bottomMenu.refresh();
        bottomMenu.setItemEnabled(R.id.bottom_menu_rename, selected.size() == 1);
        if (!isEditable()) {
            bottomMenu.setItemEnabled(R.id.bottom_menu_cut, false);
            bottomMenu.setItemEnabled(R.id.bottom_menu_rename, false);
            bottomMenu.setItemEnabled(R.id.bottom_menu_delete, false);
        }
        // The more menu for this selection: share takes files only, bookmark one folder, open as
        // one file, extract one zip file.
        moreMenu.getMenu().clear();
        moreMenu.inflate(R.menu.more_file);
        Menu menu = moreMenu.getMenu();
        // True when no folder is selected, including an empty selection; one selected folder makes
        // it false, which shows bookmark and hides share and open as.
        boolean files = true;
        for (FileItem item : selected) {
            files &= !item.isDirectory();
        }
        boolean single = selected.size() == 1;
        menu.findItem(R.id.menu_share).setVisible(isShareable() && files);
        menu.findItem(R.id.menu_bookmark).setVisible(single && !files);
        menu.findItem(R.id.menu_open_as).setVisible(single && files);
        // The single check runs first, so selected.get(0) is read only when exactly one item is
        // selected.
        menu.findItem(R.id.menu_extract).setVisible(single && isZip(selected.get(0)));
    }

    private static boolean isZip(FileItem item) {
        // Case-insensitive, so "Photos.ZIP" counts; a remote file named .zip does not.
        return item instanceof LocalFileItem && item.getName().toLowerCase(Locale.ROOT).endsWith(".zip");
    }

    /**
     * One item is selected, after onSelectionChanged made the menus for it.
     */
    protected void onFileSelected(FileItem item) {
    }

    /**
     * A bottom-menu item was tapped with these items selected; true when it was handled.
     */
    protected boolean onBottomMenuItemClicked(int id, List<FileItem> items, boolean showSnackbar) {
        if (id == R.id.bottom_menu_copy || id == R.id.bottom_menu_cut) {
            // Copy and cut only fill the clipboard, with the cut flag set for a cut; the files
            // move or copy later through doPaste.
            Clipboard.getInstance().set(items, id == R.id.bottom_menu_cut);
            clearSelection();
            updatePasteBar();
            return true;
        } else if (id == R.id.bottom_menu_properties) {
            FilePropertiesDialog dialog = new FilePropertiesDialog();
            dialog.setItems(getAppContext(), getOperator(), items);
            showDialog(dialog, "properties", true);
            return true;
        } else if (id == R.id.bottom_menu_more) {
            moreMenu.show();
            return true;
        } else if (id == R.id.bottom_menu_rename) {
            // Rename uses the first item; the bottom menu enables it only when exactly one is
            // selected.
            showRenameDialog(items.get(0));
            return true;
        } else if (id == R.id.bottom_menu_delete) {
            // Files of a server, cloud or drive have no recycle bin: their delete, for good, asks first.
            TaskRunner.runTask(this, getOperator(), items, TaskRunner.MODE_RECYCLE,
                    items.get(0) instanceof RemoteFileItem, R.string.menu_delete, R.string.delete_forever_message,
                    commandListener);
            return true;
        } else if (id == R.id.bottom_menu_restore) {
            run(FileOperation.RESTORE, items, null);
            return true;
        } else if (id == R.id.bottom_menu_permanently_delete) {
            // A permanent delete always asks first.
            TaskRunner.runTask(this, getOperator(), items, TaskRunner.MODE_PERMANENT, true,
                    R.string.menu_permanently_delete, R.string.delete_forever_message, commandListener);
            return true;
        } else if (id == R.id.menu_compress) {
            // One item names the zip after itself; several name it after the current folder. The
            // zip is written into the folder shown.
            String name = items.size() == 1 ? items.get(0).getName() : NodeUtils.getFileName(currentPath);
            run(FileOperation.COMPRESS, items, new File(currentPath, NodeUtils.getBaseName(name) + ".zip").getPath());
            return true;
        } else if (id == R.id.menu_extract) {
            extractFiles(items.get(0).getPath(), null);
            return true;
        } else if (id == R.id.menu_bookmark) {
            // Bookmarks the selected folder's path together with this location's type.
            Bookmark.addFolder(getAppContext(), getLocationType(), items.get(0).getPath());
            return true;
        } else if (id == R.id.menu_share) {
            share(items);
            return true;
        } else if (id == R.id.menu_open_as) {
            OpenAsDialog dialog = new OpenAsDialog();
            Bundle args = new Bundle();
            args.putBoolean("SHOW_CHOOSER", true);
            dialog.setArguments(args);
            // The dialog targets this fragment so its answer can come back to this screen.
            dialog.setTargetFragment(this, 0);
            showDialog(dialog, "open_as", true);
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A location hides the refresh item through isRefreshEnabled in setupMenu.
        inflater.inflate(R.menu.list_refresh, menu);
        setupMenu(menu);
    }

    /**
     * Shows the options the location supports.
     */
    protected void setupMenu(Menu menu) {
        MenuItem refresh = menu.findItem(R.id.menu_refresh);
        if (refresh != null) {
            refresh.setVisible(isRefreshEnabled());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            onRefresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // --- Commands

    /**
     * Reloads the folder when a command ends and shows the names of the files that failed. A
     * paste that moved empties the clipboard; a cancelled paste ends the paste, and a cancel
     * drops the selection.
     */
    private final CommandTask.Listener commandListener = new CommandTask.Listener() {
        @Override
        public void onCancel() {
            // A cancel ends a running paste through cancelPaste; other commands only drop the
            // selection and list again.
            if (pasting) {
                cancelPaste(true);
            }
            pasting = false;
            clearSelection();
            reload();
        }

        @Override
        public void onFinish(CommandTask.Result result, String operation, String src, ArrayList<String> errors) {
            pasting = false;
            // After a move the items are no longer at their source, so the clipboard is emptied; a
            // copy keeps it for further pastes.
            if (operation.equals("move")) {
                Clipboard.getInstance().clear();
            }
            updatePasteBar();
            if (!errors.isEmpty() && getActivity() != null) {
                // The failed names are joined with commas, as in "a.txt, b.txt".
                Toast.makeText(getActivity(), getString(R.string.operation_failed, TextUtils.join(", ", errors)),
                        Toast.LENGTH_LONG).show();
            }
            reload();
        }
    };
    /**
     * Set only by doPaste and cleared when any command of commandListener ends or is cancelled.
     */
    private boolean pasting;

    private void run(int type, List<FileItem> items, String target) {
        FileOperation operation = new FileOperation(getAppContext(), type, items, target);
        // The target provider is the one of the location shown, so commands act on this location.
        operation.setTargetProvider(getOperator().getFileProvider());
        // Runs in the foreground (background false), and its end goes to commandListener.
        runCommand(new CommandTask(operation, commandListener), false);
    }

    /**
     * Copies, or moves after a cut, the clipboard's items into the folder shown.
     */
    @Override
    public void doPaste() {
        if (!canPasteHere()) {
            // A list that can't be changed (a read-only archive) takes no paste; the clipboard stays.
            return;
        }
        Clipboard clipboard = Clipboard.getInstance();
        pasting = true;
        // Pastes into the folder shown at this moment: a move after a cut, a copy otherwise.
        run(clipboard.isCut() ? FileOperation.MOVE : FileOperation.COPY, clipboard.getItems(), currentPath);
    }

    private void showRenameDialog(final FileItem item) {
        final EditText name = new EditText(getActivity());
        name.setText(item.getName());
        new AlertDialog.Builder(getActivity()).setTitle(R.string.menu_rename).setView(name)
                .setPositiveButton(android.R.string.ok, new DialogClickListener() {
                    @Override
                    public void onDialogClick(DialogInterface dialog, int which) {
                        // The text in the box, still holding the old name unless it was edited,
                        // becomes the new name.
                        run(FileOperation.RENAME, Collections.singletonList(item), name.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create().show();
    }

    private static String mimeTypeOf(FileItem item) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(Uri.encode(item.getName()).toLowerCase(Locale.ROOT)));
        return type != null ? type : "*/*";
    }

    private void share(List<FileItem> items) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (FileItem item : items) {
            uris.add(Uri.fromFile(new File(item.getPath())));
            String itemType = mimeTypeOf(item);
            type = type == null || type.equals(itemType) ? itemType : "*/*";
        }
        // One item is sent as a single stream; more than one is sent as a list with the
        // multiple-send action.
        Intent intent = new Intent(items.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType(type);
        if (items.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        startIntent(intent);
    }

    private void open(final FileItem item, final String type, final boolean showChooser) {
        if (item instanceof RemoteFileItem) {
            // A server's file opens from a copy in the app's cache.
            final File copy = new File(getAppContext().getCacheDir(), item.getName());
            // An earlier copy with the same name is removed before the download.
            copy.delete();
            FileOperation download = new FileOperation(getAppContext(), FileOperation.COPY,
                    Collections.singletonList(item), copy.getParent());
            runCommand(new CommandTask(download, new CommandTask.Listener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish(CommandTask.Result result, String operation, String src, ArrayList<String> errors) {
                    if (errors.isEmpty() && getActivity() != null) {
                        // The download is opened as a local file, so the second call takes the
                        // view-intent branch; nothing happens if the screen has gone or any file
                        // failed.
                        open(new LocalFileItem(getAppContext(), getLocationType(), copy), type, showChooser);
                    }
                }
            }), false);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(item.getPath())), type);
        startIntent(showChooser ? Intent.createChooser(intent, getString(R.string.open_as)) : intent);
    }

    private void startIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.no_application, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks how to extract the archive at archivePath: all of it (paths null) or the given entries.
     */
    public void extractFiles(String archivePath, List<String> paths) {
        // Kept for onExtractModeSelected, which runs after the dialog answers.
        extractArchivePath = archivePath;
        extractPaths = paths;
        ExtractDialogFragment dialog = new ExtractDialogFragment();
        Bundle args = new Bundle();
        args.putString("filePath", archivePath);
        args.putBoolean("extractAll", paths == null);
        args.putInt("selectedItemSize", paths == null ? 0 : paths.size());
        dialog.setArguments(args);
        dialog.setTargetFragment(this, 0);
        showDialog(dialog, "extract", true);
    }

    /**
     * Extracts the archive's selected entries, or all of them, next to the archive (HERE) or into
     * a folder named after it (AUTO). CHOOSE puts them on the clipboard: Paste extracts them into
     * the folder shown then.
     */
    public void onExtractModeSelected(ExtractDialogFragment.ExtractMode mode) {
        File archive = new File(extractArchivePath);
        // By default the entries are the items selected in this list; with no paths given they are
        // replaced by the archive's root entry, meaning the whole archive.
        List<FileItem> entries = getSelectedItems();
        if (extractPaths == null) {
            try {
                entries = Collections.singletonList(ArchiveFactory.createOperator(getLocationType(), 0,
                        new MediaFileItem(getAppContext(), getLocationType(), archive), false).createItem("/"));
            } catch (IOException e) {
                // An archive that cannot be opened gives the damaged-archive toast and nothing is
                // extracted.
                Toast.makeText(getActivity(), R.string.archive_is_damaged, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (mode == ExtractDialogFragment.ExtractMode.CHOOSE) {
            // CHOOSE stores the entries as a copy, not a cut, so the paste extracts them and
            // leaves the archive alone.
            Clipboard.getInstance().set(entries, false);
            clearSelection();
            updatePasteBar();
            return;
        }
        String folder = archive.getParent();
        // HERE extracts into the archive's own folder; otherwise into a subfolder named by
        // NodeUtils.getBaseName of the archive's file name.
        run(FileOperation.EXTRACT, entries, mode == ExtractDialogFragment.ExtractMode.HERE ? folder
                : new File(folder, NodeUtils.getBaseName(archive.getName())).getPath());
    }

    /**
     * Opens the selected file as the given type: text, image, audio, video or any.
     */
    public void openAs(FileType type, boolean showChooser) {
        open(getSelectedItems().get(0), type == FileType.OTHER ? "*/*" : type.name().toLowerCase(Locale.ROOT) + "/*",
                showChooser);
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public FileItem getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the adapter view in use gets this adapter, so a recycled row already has the
            // matching list or grid layout.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(
                    items == listView ? R.layout.list_item_file : R.layout.grid_item_file, parent, false);
            FileItem item = files.get(position);
            ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
            ((TextView) row.findViewById(R.id.name)).setText(item.getName());
            ((TextView) row.findViewById(R.id.size)).setText(hasSizeColumn() ? item.getSizeText(false) : "");
            ((TextView) row.findViewById(R.id.date)).setText(item.getDateText());
            // The highlight follows the checked state, so clearSelection redraws the rows to
            // remove it.
            row.setActivated(items.isItemChecked(position));
            return row;
        }
    }
}
