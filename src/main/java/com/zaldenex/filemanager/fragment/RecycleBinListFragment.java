/*
 * Shows the recycle bin as a checkable, multi-select file list whose bottom menu offers only
 * restore and permanent delete. Most behaviour comes from FileListFragment. These overrides turn
 * off root, add, upload and search, fix the sort to newest first, and make a row tap toggle its
 * check instead of opening the item. Before a restore or permanent delete reaches the base class,
 * the bin's FileLocation is invalidated.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.SortOrder;
import com.fenvoLio.fileManagerPro.R;

import java.util.List;

/**
 * 휴지통 보여주기 - 파일 리스트 형태로 보여줌
 */
public class RecycleBinListFragment extends FileListFragment {

    /**
     * Key 0 maps to FileLocation.getDefault(). Any other key is resolved through
     * FileLocation.getLocation and getFileLocation, the same lookup RecycleBinCardFragment uses in
     * createAdapter.
     */
    FileLocation getLocation() {
        if (getLocationKey() == 0) {
            return FileLocation.getDefault();
        } else {
            return FileLocation.getFileLocation(FileLocation.getLocation(getLocationKey()));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void setupBottomMenu(View view) {
        // The base menu is built first. Then its five standard items are hidden, and the two bin
        // actions are added with the shared bottomMenuListener.
        super.setupBottomMenu(view);
        // 기본 하단 메뉴 항목은 숨김
        bottomMenu.setItemVisibility(R.id.bottom_menu_copy, View.GONE);
        bottomMenu.setItemVisibility(R.id.bottom_menu_cut, View.GONE);
        bottomMenu.setItemVisibility(R.id.bottom_menu_rename, View.GONE);
        bottomMenu.setItemVisibility(R.id.bottom_menu_more, View.GONE);
        bottomMenu.setItemVisibility(R.id.bottom_menu_delete, View.GONE);

        bottomMenu.addItem(R.id.bottom_menu_restore, R.string.menu_restore,
                R.drawable.ic_restore, bottomMenuListener);
        bottomMenu.addItem(R.id.bottom_menu_permanently_delete,
                R.string.menu_permanently_delete, R.drawable.ic_delete_forever,
                bottomMenuListener);
    }

    @Override
    protected String getRootTitle() {
        return getString(getLocationType().getTitleResId());
    }

    @Override
    protected boolean isRootSupported() {
        return false;
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.RECYCLE_BIN;
    }

    @Override
    protected void onFileSelected(FileItem item) {
        super.onFileSelected(item);
        // Both bin actions are enabled on every selection callback, here and in
        // onSelectionChanged, without looking at how many items are chosen.
        bottomMenu.setItemEnabled(R.id.bottom_menu_restore, true);
        bottomMenu.setItemEnabled(R.id.bottom_menu_permanently_delete, true);
    }

    @Override
    protected void onSelectionChanged(List<FileItem> items) {
        super.onSelectionChanged(items);
        bottomMenu.setItemEnabled(R.id.bottom_menu_restore, true);
        bottomMenu.setItemEnabled(R.id.bottom_menu_permanently_delete, true);
    }

    @Override
    protected boolean isAddSupported() {
        return false;
    }

    @Override
    protected boolean isUploadSupported() {
        return false;
    }

    /**
     * Checkable, multi-select and selection-enabled together let several bin entries be picked for
     * one restore or delete.
     */
    @Override
    protected boolean isCheckable() {
        return true;
    }

    @Override
    protected boolean isMultiSelect() {
        return true;
    }

    @Override
    protected boolean showSelectionCount() {
        return true;
    }

    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * 항상 새로고침 지원 - 정렬 옵션 없음
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_refresh, menu);
    }

    @Override
    protected SortOrder getSortOrder(Context context) {
        // 설정 여부와 관계 없이 현재 날짜기준 내림차순 정렬
        return SortOrder.fromName("DateDownNoSeparate");
    }



    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public void onConnectResult(boolean success, Object va) {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap flips the row's checked state, so tapping a checked row unchecks it; no item is
        // opened.
        getListView().setItemChecked(position, !getListView().isItemChecked(position));
    }

    @Override
    protected boolean onBottomMenuItemClicked(int command, List<FileItem> items, boolean showsnackbar) {
        switch (command) {
            case R.id.bottom_menu_restore:
            case R.id.bottom_menu_permanently_delete:
                // The location is invalidated before super handles the command, so both restore
                // and permanent delete leave it marked invalid; every other command passes
                // straight through.
                FileLocation l = getLocation();
                l.invalidate();
                break;
        }
        return super.onBottomMenuItemClicked(command, items, showsnackbar);
    }
}
