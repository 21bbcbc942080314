/*
 * Lists every installed application as an icon and a label in a plain list, filled once when the
 * view is created. As a paste target it accepts nothing, and it reports one location with key 0.
 */
package com.zaldenex.filemanager.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.widget.IconListAdapter;
import com.fenvoLio.fileManagerPro.R;

/**
 * The apps installed on the device, with their icons and names.
 */
public class AppLocation extends PasteFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PackageManager packages = getActivity().getPackageManager();
        IconListAdapter adapter = new IconListAdapter();
        // Flags 0 asks the package manager for no extra data; each app's icon and label are loaded
        // here on the UI thread, one after another.
        for (ApplicationInfo app : packages.getInstalledApplications(0)) {
            adapter.add(app.loadIcon(packages), app.loadLabel(packages));
        }
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
        // The parent's setup runs after the adapter is set, so the list is already filled when it
        // runs.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getTitle() {
        return getString(R.string.location_app);
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.APP;
    }

    @Override
    public int getLocationKey() {
        return 0;
    }

    /**
     * Nothing can be pasted into the app list, so a paste here does nothing.
     */
    @Override
    public void doPaste() {
    }
}
