/*
 * Lists the saved cloud-location bookmarks from ConnectionFactory with an add-cloud footer,
 * opening a bookmark on tap and deleting selected ones. Taps go to MainActivity's network
 * selection listener. Checking rows starts a modal action mode that shows a bottom delete item and
 * hides the footer button until the mode ends. The list reloads on each resume, on refresh and
 * after a delete that removed anything, and DeleteDialog reports each deleted location back to
 * MainActivity.
 */
package com.zaldenex.filemanager.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.Tracker;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.bookmark.Bookmark;
import com.zaldenex.filemanager.dialog.DeleteDialog;
import com.zaldenex.filemanager.file.ConnectionFactory;
import com.zaldenex.filemanager.listener.SimpleClickListener;
import com.zaldenex.filemanager.settings.AppSettings;
import com.zaldenex.filemanager.user.StorageAccess;
import com.zaldenex.filemanager.widget.BookmarkAdapter;
import com.zaldenex.filemanager.widget.BottomMenu;
import com.fenvoLio.fileManagerPro.R;

import java.util.ArrayList;
import java.util.List;

public class NetworkListFragment extends PasteFragment implements AdapterView.OnItemClickListener, MainActivity.ActivityListener {

    /**
     * Obtained from MainActivity in onAttach; this fragment calls only onBookmarkSelected.
     */
    public interface SelectionListener {
        public void onLocationSelected(FileLocation2 loc, int key);
        public void onBookmarkSelected(Bookmark bookmark);
    }

    private BookmarkAdapter adapter;
    private ListView listView;
    private LinearLayout footerView;
    /**
     * Hidden for the life of an action mode and shown again in onDestroyActionMode.
     */
    private View footerAddButton;

    private SelectionListener selectionListener;
    private BottomMenu bottomMenu;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both hooks cast the host to MainActivity, so attaching to any other activity throws
        // ClassCastException.
        selectionListener = ((MainActivity) activity).getNetworkSelectionListener();
        ((MainActivity) activity).addActivityListener(this);
    }

    @Override
    public void onDetach() {
        ((MainActivity) getActivity()).removeActivityListener(this);
        // Runs after the activity listener is removed, pairing that removal with the add in
        // onAttach.
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reuses the file-list layout, inflated without a parent; its path bar and pull-to-refresh
        // are switched off in onViewCreated.
        View v = inflater.inflate(R.layout.fragment_file_list, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View pathbar = view.findViewById(R.id.pathbar);
        pathbar.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.listview_swipe_refresh_layout);
        swipeRefreshLayout.setEnabled(false);

        bottomMenu = new BottomMenu(getActivity(),
                view.findViewById(R.id.bottom_menu_layout));
        bottomMenu.addItem(R.id.bottom_menu_delete, R.string.menu_delete,
                R.drawable.ic_delete, new SimpleClickListener() {
                    @Override
                    public void onClicked(View v) {
                        Tracker.getInstance().event("menu_bottom", "delete_location").send();
                        showDeleteDialog(getSelectedBookmarks());
                        finishActionMode();
                    }
                });

        listView = (ListView) view.findViewById(R.id.list);
        // Added before setAdapter, because older ListView versions require footers to be added
        // first.
        addFooter();
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu needs no update.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, which restores the normal layout.
                clearActionMode();
                bottomMenu.setVisibility(View.GONE);
                footerAddButton.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                if (AppSettings.getInstance().isPasteMode()) {
                    // A pending paste is cancelled before selection starts.
                    cancelPaste(false);
                }
                startActionMode(mode, menu, R.menu.action_mode);
                bottomMenu.setVisibility(View.VISIBLE);
                bottomMenu.refresh();
                footerAddButton.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Only handled actions close the mode; a select-all that only checks rows returns
                // false and leaves the mode open.
                if (handleSelectionAction(item.getItemId())) {
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                    boolean checked) {
                // footer is not counted
                mode.setTitle(listView.getCheckedItemCount() + "/" + (listView.getCount() - 1));
                // For example, 3 bookmarks plus the footer give getCount 4, so two checked rows
                // show 2/3; invalidate then calls onPrepareActionMode again.
                mode.invalidate();
            }
        });
        listView.requestFocus();
        BookmarkAdapter.CheckListener listener = new BookmarkAdapter.CheckListener() {
            @Override
            public void onCheckClick(int index) {
                // setItemChecked toggles the row and, in modal mode, starts the action mode or
                // updates its title just as a long press does.
                listView.setItemChecked(index, !listView.isItemChecked(index));
            }
        };
        adapter = new BookmarkAdapter(getActivity(), listener, StorageAccess.getListOption());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        setListShown(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    private void refreshList() {
        // Returns early when detached, since getCloudBookmarks needs the activity; the delete
        // callback can reach this later.
        if (getActivity() == null) {
            return;
        }
        List<Bookmark> bookmarkList = ConnectionFactory.getCloudBookmarks(getActivity());
        adapter.setItems(bookmarkList);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_network, menu);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.menu_add_location:
                Tracker.getInstance().event("menu_actionbar", "add_cloud").send();
                ((MainActivity) getActivity()).showAddLocation();
                ret = true;
                break;
            default:
                // Other items fall through to the parent's handling.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private boolean handleSelectionAction(int id) {
        boolean ret = false;
        switch (id) {
            case R.id.menu_select_all:
                List<Bookmark> list = getSelectedBookmarks();
                // adapter is the bookmark adapter, so its count excludes the footer: with 3 of 3
                // checked, select-all acts as deselect and ends the mode; with 2 of 3 it checks
                // every row.
                if (list.size() == adapter.getCount()) {
                    Tracker.getInstance().event("menu_actionbar", "deselect")
                            .param("loc", getLocationType().getName()).send();
                    finishActionMode();
                    ret = true;
                } else {
                    Tracker.getInstance().event("menu_actionbar", "select_all")
                            .param("loc", getLocationType().getName()).send();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        // Each check fires onItemCheckedStateChanged, so in that example the title
                        // ends at 3/3.
                        listView.setItemChecked(i, true);
                    }
                }
                break;

        }
        return ret;
    }

    public List<Bookmark> getSelectedBookmarks() {
        // Builds a new list on each call, in position order, since the array keeps its keys
        // ascending.
        List<Bookmark> list = new ArrayList<Bookmark>();
        // Unchecked rows can stay in the array with a false value, so each entry is tested.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                // Keys are list positions; the footer comes after the last bookmark, so they index
                // the adapter directly.
                Bookmark b = (Bookmark) adapter.getItem(checked.keyAt(i));
                list.add(b);
            }
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is not clickable, so position lands on a bookmark.
        Bookmark b = (Bookmark) adapter.getItem(position);
        if (selectionListener != null) {
            selectionListener.onBookmarkSelected(b);
        }
    }

    @Override
    public void onFilterChanged(String filter) {
        // filter not necessary
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Back ends an active selection and consumes the press; otherwise false leaves the press
        // to the host.
        if (hasActionMode()) {
            finishActionMode();
            return true;
        }
        return false;
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.CLOUD;
    }

    @Override
    public int getLocationKey() {
        // Fixed key 0: this screen is one list for all cloud locations, not one account.
        return 0;
    }

    @Override
    public void onSelectionCleared() {
        // not necessary
    }

    @Override
    public void onDataChanged() {
        // not necessary
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public void doPaste() {
        // not necessary
    }

    private void addFooter() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        footerView = (LinearLayout) inflater.inflate(R.layout.network_list_footer, null);
        footerAddButton = footerView.findViewById(R.id.network_footer_bt_add);
        ((TextView) footerView.findViewById(R.id.network_footer_bt_text)).setText(R.string.menu_add_cloud);
        // No data object and isSelectable false keep the footer out of item clicks and selection;
        // the button inside it handles taps.
        listView.addFooterView(footerView, null, false);
        footerAddButton.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onClicked(View v) {
                Tracker.getInstance().event("menu_etc", "add_cloud").send();
                ((MainActivity) getActivity()).showAddLocation();
            }
        });

    }

    private void showDeleteDialog(List<Bookmark> locations) {
        DeleteDialog dialog = new DeleteDialog();
        Bundle args = new Bundle();
        // Built as two parallel lists, so entry i of locations pairs with entry i of keys.
        ArrayList<FileLocation2> locationList = new ArrayList<FileLocation2>();
        ArrayList<Integer> keys = new ArrayList<Integer>();
        for (Bookmark b : locations) {
            locationList.add(b.getLocation());
            keys.add(b.getKey());
        }
        args.putSerializable("locations", locationList);
        args.putIntegerArrayList("keys", keys);
        dialog.setArguments(args);
        // Request code 1001 registers this fragment as the dialog's target.
        dialog.setTargetFragment(this, 1001);
        // Captured now so the callbacks use this activity rather than calling getActivity later.
        final MainActivity activity = (MainActivity) getActivity();
        dialog.setListener(new DeleteDialog.DeleteListener() {
            @Override
            public void onLocationDeleted(FileLocation2 loc, int key) {
                // A deleted account's screen is closed if it is open.
                activity.removeLocation(loc, key, "delete_location");
            }

            @Override
            public void onDeleteFinished(int count) {
                String message = activity.getResources().getQuantityString(
                        R.plurals.deleted_items_plurals, count, count);
                Toast.makeText(activity, message, Toast.LENGTH_LONG)
                        .show();
                // A count of 0 means nothing was deleted, so the list is left as it is.
                if (count > 0) {
                    refreshList();
                }
            }
        });
        dialog.show(getFragmentManager(), "delete");
    }
}
