/*
 * Lists the remote server bookmarks returned by ConnectionFactory and lets the user open, add,
 * edit, rename or delete them. The ListView runs in modal multi-choice mode. Starting an action
 * mode swaps the footer's add button for a bottom menu, where edit and rename work on exactly one
 * checked bookmark and delete takes all checked ones. Plain taps go to the host's
 * OnBookmarkActionListener, and edits, renames and deletes are handed to dialog fragments that get
 * this fragment as target. The list reloads in onResume, onRefresh, onLocationEdited and after a
 * delete that removed items.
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

import com.zaldenex.filemanager.Tracker;
import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.bookmark.Bookmark;
import com.zaldenex.filemanager.cache.LocationCache;
import com.zaldenex.filemanager.command.CommandState;
import com.zaldenex.filemanager.dialog.DeleteDialog;
import com.zaldenex.filemanager.dialog.RenameLocationDialogFragment;
import com.zaldenex.filemanager.dialog.ServerDialogFragment;
import com.zaldenex.filemanager.file.ConnectionFactory;
import com.zaldenex.filemanager.listener.SimpleClickListener;
import com.zaldenex.filemanager.user.StorageAccess;
import com.zaldenex.filemanager.widget.BookmarkAdapter;
import com.zaldenex.filemanager.widget.BottomMenu;
import com.fenvoLio.fileManagerPro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 홈>서버 에 단말에서 접속 가능한 서버 목록을 보여준다.
 */
public class RemoteListFragment extends PasteFragment implements
        AdapterView.OnItemClickListener, MainActivity.ActivityListener {

    private ListView listView;

    private LinearLayout footerView;
    private SwipeRefreshLayout swipeRefresh;
    private BookmarkAdapter adapter;
    private BottomMenu bottomMenu;

    /**
     * The footer's add button; it is hidden while an action mode is open and shown again when the
     * mode is destroyed.
     */
    private View addButton;

    private OnBookmarkActionListener listener;

    /**
     * Implemented by the host MainActivity. It is taken in onAttach(Activity) and may be null, so callers
     * check first.
     */
    public interface OnBookmarkActionListener {
        void onBookmarkClick(Bookmark b);

        void onLocationEdited(FileLocation2 loc, int key);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assumes the host is a MainActivity. Registration here is paired with
        // removeActivityListener in onDetach().
        listener = ((MainActivity) activity).getBookmarkActionListener();
        ((MainActivity) activity).addActivityListener((MainActivity.ActivityListener) this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment system.
        View lv = inflater.inflate(R.layout.fragment_file_list, null);
        return lv;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 서버 페이지는 경로 바를 표시하지 않음
        view.findViewById(R.id.pathbar).setVisibility(View.GONE);

        // Swipe 새로고침 설정 - 서버 페이지는 새로고침 비활성화
        swipeRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.listview_swipe_refresh_layout);
        // Pull-to-refresh stays off on this page. The list reloads through onResume() and onRefresh
        // instead.
        swipeRefresh.setEnabled(false);

        // 하단 메뉴 초기화
        bottomMenu = new BottomMenu(getActivity(),
                view.findViewById(R.id.bottom_menu_layout));

        // 하단 메뉴 - 서버 편집
        bottomMenu.addItem(R.id.bottom_menu_edit,
                R.string.menu_edit,
                R.drawable.ic_edit, new SimpleClickListener() {

                    @Override
                    public void onClicked(View view) {
                        Tracker.getInstance().event("menu_bottom", "edit_location")
                                .param("loc", getLocationType().getName())
                                .send();
                        // Edit acts on the first checked bookmark only; onPrepareActionMode
                        // enables this item just when exactly one row is checked.
                        editBookmarks(getCheckedBookmarks());
                        finishActionMode();
                    }
                });

        // 하단 메뉴-서버 이름 변경
        bottomMenu.addItem(R.id.bottom_menu_rename,
                R.string.menu_rename,
                R.drawable.ic_rename, new SimpleClickListener() {

                    @Override
                    public void onClicked(View view) {
                        Tracker.getInstance().event("menu_bottom", "rename_location")
                                .param("loc", getLocationType().getName())
                                .send();
                        renameBookmarks(getCheckedBookmarks());
                        finishActionMode();
                    }
                });

        // 하단 메뉴 - 서버 삭제
        bottomMenu.addItem(R.id.bottom_menu_delete,
                R.string.menu_delete,
                R.drawable.ic_delete, new SimpleClickListener() {

                    @Override
                    public void onClicked(View view) {
                        Tracker.getInstance().event("menu_bottom", "delete_location")
                                .param("loc", getLocationType().getName())
                                .send();
                        // Delete passes every checked bookmark to a single DeleteDialog.
                        deleteBookmarks(getCheckedBookmarks());
                        finishActionMode();
                    }
                });

        listView = (ListView) view.findViewById(R.id.list);

        // The footer is added before setAdapter, which older ListView versions require for footer
        // views.
        addFooter();

        // checkable 명령 처리를 위한 설정
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Edit and rename are enabled for exactly one checked row and disabled for 0 or 2
                // or more. Returning false tells the action mode its own menu was not changed.
                if (listView.getCheckedItemCount() == 1) {
                    bottomMenu.setItemEnabled(R.id.bottom_menu_edit, true);
                    bottomMenu.setItemEnabled(R.id.bottom_menu_rename, true);
                } else {
                    bottomMenu.setItemEnabled(R.id.bottom_menu_edit, false);
                    bottomMenu.setItemEnabled(R.id.bottom_menu_rename, false);
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                clearActionMode();
                bottomMenu.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                // While a command is pending, the menu is disabled before the action mode starts.
                if (CommandState.getInstance().isPending()) {
                    setMenuEnabled(false);
                }

                startActionMode(mode, menu, R.menu.action_mode);
                bottomMenu.setVisibility(View.VISIBLE);
                bottomMenu.refresh();
                addButton.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Only the deselect path of handleSelectAll returns true, so the mode is finished
                // only then; select-all returns false and leaves the mode open.
                if (handleSelectAll(item.getItemId())) {
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                    long id, boolean checked) {
                // getCount() includes the footer row, hence the minus one: with 3 bookmarks and 1
                // checked, the title reads 1/3.
                mode.setTitle(listView.getCheckedItemCount() + "/"
                        + (listView.getCount() - 1));
                mode.invalidate();
            }

        });



        listView.requestFocus();

        BookmarkAdapter.CheckListener checkListener = new BookmarkAdapter.CheckListener() {
            @Override
            public void onCheckClick(int position) {
                // In modal choice mode, checking a row through setItemChecked also starts the
                // action mode if none is open, so the row's check box and a long press lead to the
                // same state.
                listView.setItemChecked(position,
                        !listView.isItemChecked(position));
            }
        };

        adapter = new BookmarkAdapter(getActivity(), checkListener,
                StorageAccess.isAvailable());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Needed so onCreateOptionsMenu is called and inflates list_network.
        setHasOptionsMenu(true);
    }

    /**
     * 선택된 서버리스트 반환
     * @return
     */
    public List<Bookmark> getCheckedBookmarks() {
        List<Bookmark> l = new ArrayList<Bookmark>();
        // The array can keep entries for rows that were unchecked, so each value is tested. Keys
        // are list positions, which equal adapter positions because the only extra row is the
        // footer at the end.
        SparseBooleanArray state = listView.getCheckedItemPositions();

        for (int i = 0; i < state.size(); i++) {
            if (state.valueAt(i)) {
                l.add((Bookmark) adapter.getItem(state.keyAt(i)));
            }
        }

        return l;
    }

    @Override
    public void onDetach() {
        ((MainActivity) getActivity()).removeActivityListener(this);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up bookmarks added or changed while this page was in the
        // background.
        refreshList();
    }

    /**
     * 서버 목록 새로고침
     */
    public void refreshList() {
        // Skips the reload when getActivity() returns null, because getBookmarks is given getActivity().
        if (getActivity() != null) {
            adapter.setItems(ConnectionFactory.getBookmarks(getActivity()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_network, menu);
    }

    private boolean handleSelectAll(int id) {
        switch (id) {
        case R.id.menu_select_all:
            // adapter.getCount() excludes the footer. If every bookmark is already checked, the
            // item acts as deselect and ends the mode. Otherwise it checks positions 0 to
            // getCount()-1, for example 0 to 2 for three bookmarks.
            if (getCheckedBookmarks().size() == adapter.getCount()) {
                Tracker.getInstance().event("menu_actionbar", "deselect")
                        .param("loc", getLocationType().getName())
                        .send();
                finishActionMode();
                return true;
            } else {
                Tracker.getInstance().event("menu_actionbar", "select_all")
                        .param("loc", getLocationType().getName())
                        .send();
                for (int i = 0; i < adapter.getCount(); i++) {
                    listView.setItemChecked(i, true);
                }
            }
            break;
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_add_location:
            Tracker.getInstance().event("menu_actionbar", "add_remote")
                    .param("loc", getLocationType().getName())
                    .send();
            ((MainActivity) getActivity()).addRemoteLocation();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // A plain tap hands the bookmark to the host listener; nothing happens when the host
        // supplied no listener.
        Bookmark b = (Bookmark) adapter.getItem(position);
        if (listener != null) {
            listener.onBookmarkClick(b);
        }
    }

    @Override
    public void onFilterChanged(String searchText) {
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open action mode and is consumed; otherwise false lets the host
        // handle it.
        if (hasActionMode()) {
            finishActionMode();
            return true;
        }
        return false;
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.REMOTE;
    }

    @Override
    public int getLocationKey() {
        return 0;
    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public void onDataChanged() {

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

    }

    private void addFooter() {
        // The footer is inflated without a parent and added with isSelectable false, so it is not
        // a checkable list item. Its add button does the same as the menu_add_location action.
        footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.network_list_footer, null);
        addButton = footerView.findViewById(R.id.network_footer_bt_add);
        TextView footerText = (TextView) footerView.findViewById(R.id.network_footer_bt_text);
        footerText.setText(R.string.menu_add_remote);
        listView.addFooterView(footerView, null, false);
        addButton.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onClicked(View view) {
                Tracker.getInstance().event("menu_etc", "add_remote")
                        .param("loc", getLocationType().getName()).send();
                ((MainActivity) getActivity()).addRemoteLocation();
            }
        });
    }

    private void editBookmarks(List<Bookmark> list) {
        // Passes action 2, the bookmark's location and its key, and sets this fragment as the
        // dialog's target so the dialog can reach it.
        Bookmark b = list.get(0);

        ServerDialogFragment f = new ServerDialogFragment();
        Bundle arg = new Bundle();
        arg.putInt("action", 2);
        arg.putSerializable("location", b.getLocation());
        arg.putInt("location_key", b.getKey());
        f.setArguments(arg);
        f.setTargetFragment(this, 0);
        f.show(getFragmentManager(), "edit");
    }

    public void onLocationEdited(FileLocation2 loc, int key) {

        // The whole LocationCache is cleared, not just the edited location's entries, and then the
        // list is reloaded; loc and key are not used.
        LocationCache.getInstance().clear();
        refreshList();
    }


    private void renameBookmarks(List<Bookmark> list) {
        Bookmark b = list.get(0);

        // Same pattern as editBookmarks, but the dialog gets upper-case argument keys LOCATION and
        // LOCATION_KEY.
        RenameLocationDialogFragment f = new RenameLocationDialogFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("LOCATION", b.getLocation());
        arg.putInt("LOCATION_KEY", b.getKey());
        f.setArguments(arg);
        f.setTargetFragment(this, 0);
        f.show(getFragmentManager(), "rename");
    }

    private void deleteBookmarks(List<Bookmark> list) {
                DeleteDialog f = new DeleteDialog();
                Bundle arg = new Bundle();
                // locations and keys are filled in step, so index i in each list describes the
                // same bookmark.
                ArrayList<FileLocation2> locations = new ArrayList<>();
                ArrayList<Integer> keys = new ArrayList<>();
                for (Bookmark b : list) {
                    locations.add(b.getLocation());
                    keys.add(b.getKey());

                }
                arg.putSerializable("locations", locations);
                arg.putIntegerArrayList("keys", keys);
                f.setArguments(arg);
                f.setTargetFragment(this, 1001);
                f.setListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onLocationDeleted(FileLocation2 loc, int key) {
                        if (listener != null) {
                            listener.onLocationEdited(loc, key);
                        }
                    }

                    @Override
                    public void onDeleteFinished(int itemCount) {
                        // The message uses the plural form matching itemCount, filled with that
                        // count, for example 2; the list reloads only when at least one item was
                        // removed.
                        String message = getActivity().getResources().getQuantityString(
                                R.plurals.deleted_items_plurals, itemCount, itemCount);

                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                        if (itemCount > 0) {
                            refreshList();
                        }
                    }
                });
                f.show(getFragmentManager(), "delete");
    }
}
