/*
 * Shows one archive file as a list of its entries and offers extraction of selected entries or of
 * all of them. onAttach turns the "path" argument into archiveFile, which the later steps read.
 * getOperator builds and loads the FileDirectory from archiveFile, the location key is a hash of
 * its path, and the title is its name. The selection callbacks rebuild the more-menu and turn edit
 * actions on or off by whether archiveFile is writable. The bottom-menu extract action gathers the
 * selected paths, going into directories, and hands them to extractFiles.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.Tracker;
import com.zaldenex.filemanager.exception.ArchiveException;
import com.zaldenex.filemanager.file.ArchiveFactory;
import com.zaldenex.filemanager.file.ArchiveViewerProvider;
import com.zaldenex.filemanager.file.FileDirectory;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.MediaFileItem;
import com.zaldenex.filemanager.file.TreeItem;
import com.fenvoLio.fileManagerPro.R;
import com.socialnmobile.commons.reporter.Reporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the entries of one archive. The operator that reads it is created on first use in
 * getOperator() and closed in onDestroy().
 */
public class ArchiveFragment extends FileListFragment {
    // Archive Viewer Fragment
    private FileDirectory operator;
    /**
     * Set in onAttach before super.onAttach runs, and read by the key, title, menu, paste and
     * operator code without a null check.
     */
    private MediaFileItem archiveFile;
    private View bottomMenuLayout;

    /**
     * Comes from the "is_temp_file" argument and is false when that key is absent; it is only
     * passed on to ArchiveFactory.createOperator.
     */
    private boolean tempFile;
    /**
     * Rebuilt on each bottom-menu extract click. It holds the selected entries' paths plus the
     * paths of all their descendants.
     */
    private List<String> extractPaths;

    @Override
    public void onAttach(Activity activity) {
        // Read before super.onAttach, so archiveFile is already set when the base attach runs. If
        // the factory refuses the path, the file is kept all the same: getOperator's load opens it,
        // or shows why it can't and leaves.
        String path = getArguments().getString("path");
        tempFile = getArguments().getBoolean("is_temp_file", false);
        try {
            archiveFile = (MediaFileItem) ArchiveFactory.forPath(path).getFile(path);
        } catch (ArchiveException ae) {
            archiveFile = new MediaFileItem(activity, getLocationType(), new File(path));
        }

        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomMenuLayout = view.findViewById(R.id.bottom_menu_layout);
        listView.setIsArchiveFile(true);
    }

    @Override
    public void onOperationResult(boolean success, Object extras) {

    }

    @Override
    public void onDestroy() {
        // The modified check runs before close(), while the provider is still open. The toast is
        // shown only when getActivity() is non-null, because that value is its context.
        if (operator != null) {
            if (((ArchiveViewerProvider) operator.getFileProvider()).isModified() && getActivity() != null) {
                String message = getString(R.string.dialog_title_zip_update, archiveFile.getName());
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            operator.close();
            operator = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // super.onCreateOptionsMenu is not called, so the menu holds the list_archive items plus
        // whatever setupMenu changes.
        inflater.inflate(R.menu.list_archive, menu);
        setupMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_extract_all:
                Tracker.getInstance().event("menu_actionbar", "extract_all").param("loc", getLocationType().getName()).send();
                // Here null is passed where the bottom-menu extract passes its built list of
                // paths.
                extractFiles(archiveFile.getPath(), null);
                break;
        }
        // The base handler still runs after extract_all, and its result is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onFileSelected(FileItem selected) {
        // Clearing first means a null selection leaves the more-menu empty, and a new selection
        // does not add items on top of the previous ones.
        getMoreMenu().getMenu().clear();
        if (selected != null) {
            // For a read-only archive, cut, delete and rename are all disabled. For a writable
            // one, only rename is forced on and the other items stay as they were.
            if (!archiveFile.canWrite()) {
                hideEditActions();
            } else {
                bottomMenu.setItemEnabled(R.id.bottom_menu_rename, true);
            }
            getMoreMenu().inflate(R.menu.more_archive_single);
            // Share is shown for a single file entry and hidden for a directory.
            if (selected.isDirectory()) {
                getMoreMenu().getMenu().findItem(R.id.menu_share).setVisible(false);
            } else {
                getMoreMenu().getMenu().findItem(R.id.menu_share).setVisible(true);
            }
        }
    }

    @Override
    protected void onSelectionChanged(List<FileItem> listToOperate) {
        // Rename ends up disabled in both branches. The read-only branch also disables cut and
        // delete.
        if (!archiveFile.canWrite()) {
            hideEditActions();
        } else {
            bottomMenu.setItemEnabled(R.id.bottom_menu_rename, false);
        }
        getMoreMenu().getMenu().clear();
        getMoreMenu().inflate(R.menu.more_archive_multi);
    }

    private void hideEditActions() {
        bottomMenu.setItemEnabled(R.id.bottom_menu_cut, false);
        bottomMenu.setItemEnabled(R.id.bottom_menu_delete, false);
        bottomMenu.setItemEnabled(R.id.bottom_menu_rename, false);
    }

    @Override
    protected boolean onBottomMenuItemClicked(int menuId, List<FileItem> list, boolean allpossible) {
        boolean result = false;
        switch (menuId) {
            case R.id.menu_extract:
                Tracker.getInstance().event("menu_bottom", "extract").param("loc", getLocationType().getName()).send();
                // A fresh list for each click, so paths from an earlier extract are not carried
                // over. Each selected item is cast to TreeItem, so the list must hold tree items
                // only.
                extractPaths = new ArrayList<String>();
                for (FileItem file : list) {
                    collectPaths((TreeItem) file);
                }
                extractFiles(archiveFile.getPath(), extractPaths);
                // Action mode ends right after extraction is handed off. Returning true keeps the
                // base handler out of this id.
                finishActionMode();
                result = true;
                break;
            default:
                result = super.onBottomMenuItemClicked(menuId, list, allpossible);
                break;
        }
        return result;
    }

    /**
     * Depth-first, with an item's own path added before its children's. Example: a folder a whose
     * children are x and a folder b holding y yields a, a/x, a/b, a/b/y, in getChildren's order.
     */
    private void collectPaths(TreeItem file) {
        // Null items are skipped, whether they were selected or came from a child list.
        if (file == null)
            return;
        extractPaths.add(file.getPath());
        List<TreeItem> children = file.getChildren();
        // A null child list marks a leaf, and recursion stops there.
        if (children != null) {
            for (FileItem child : children) {
                collectPaths((TreeItem) child);
            }
        }
    }

    @Override
    public boolean isEditable() {
        // This is false whatever canWrite says. Pasting into the archive is decided separately by
        // canPasteHere.
        return false;
    }

    @Override
    public boolean canPasteHere() {
        return archiveFile.canWrite();
    }

    @Override
    protected boolean isRefreshEnabled() {
        // Refresh is off and onRefresh below does nothing, so the entries come only from the
        // operator's load in getOperator.
        return false;
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.ARCHIVE_VIEWER;
    }

    @Override
    public int getLocationKey() {
        // Derived from the archive path alone, so reopening the same path gives the same key.
        return stableId(archiveFile);
    }

    public static int stableId(FileItem file) {
        // String.hashCode of the full path, so two FileItem objects for one path share an id. The
        // value can be negative.
        return file.getPath().hashCode();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public FileDirectory getOperator() {

        // Created lazily and cached. Later calls return the same operator without loading again,
        // until onDestroy closes it and sets it to null.
        if (operator == null) {
            try {
                operator = ArchiveFactory.createOperator(getLocationType(), getLocationKey(), archiveFile,
                        tempFile);
                operator.load();
            } catch (IOException io) {
                io.printStackTrace();
                // The error is sorted by its message text. A message starting "archive is not a
                // ZIP archive" shows the damaged-archive toast, and one containing "ENOENT" shows
                // file-not-found. Any other message, including null, is reported with the
                // exception class, the message and archiveFile.getInfo(), then a generic
                // loading-error toast is shown.
                if (io.getMessage() != null && io.getMessage()
                        .startsWith("archive is not a ZIP archive")) {
                    Toast.makeText(getActivity(), R.string.archive_is_damaged, Toast.LENGTH_LONG).show();
                } else if (io.getMessage() != null && io.getMessage().contains("ENOENT")) {
                    Toast.makeText(getActivity(), R.string.error_file_not_found, Toast.LENGTH_LONG).show();
                } else {
                    String msg = io.getClass().getSimpleName() + ":" + io.getMessage() + ":"
                            + archiveFile.getInfo();
                    Reporter.getInstance().newEvent("ARCHIVE LOADING").detail(msg).send();
                    Toast.makeText(getActivity(), R.string.loading_error, Toast.LENGTH_LONG).show();

                }
                // Every IOException branch ends here, finishing the screen with the error flag and
                // this tag. The operator field is still returned below.
                finishWithReason(true, "archive_get_operator");
            }
        }

        return operator;
    }

    @Override
    protected String getRootTitle() {
        return archiveFile.getName();
    }
}
