/*
 * Browses one Google Drive account and holds back all loading until the account permission is
 * granted. The permission is checked when the activity is created and whenever the fragment is
 * shown again. A denial shows a snackbar that either asks again with code 22 or, once the system
 * stops offering the rationale, opens app details with code 33. A connect failure that carries an
 * Intent is started for result with code 11, and RESULT_OK reloads.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.Tracker;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.GoogleDriveProvider;
import com.zaldenex.filemanager.listener.SimpleClickListener;
import com.zaldenex.filemanager.user.StorageAccess;
import com.zaldenex.filemanager.util.PermissionHelper;
import com.fenvoLio.fileManagerPro.R;

public class GoogleDriveFragment extends FileListFragment {

    /**
     * Created along with the fragment and used only to post the delayed reload in
     * grantPermissionDelayed.
     */
    private Handler handler = new Handler();

    /**
     * Set by updateRootTitle when no activity is attached, so onAttach can push the location to
     * MainActivity later.
     */
    boolean pendingShow = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingShow) {
            pendingShow = false;
            ((MainActivity) activity).updateLocation(getLocationType(),
                    getLocationKey());
        }
    }

    private Snackbar permissionSnackbar;
    /**
     * tracking sends the current value before incrementing it, so the first event reports 0 and
     * the second reports 1.
     */
    private int permissionRequestCount;
    /**
     * Starts false and is only ever set to true here, by checkPermission or
     * grantPermissionDelayed.
     */
    private boolean permissionGranted;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First check once the activity exists; if the permission is missing, a request with code
        // 22 is sent and loading stays blocked.
        checkPermission();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Checked again each time the fragment is shown, since hiding and showing it do not
            // rerun onActivityCreated.
            checkPermission();
        } else {
            if (permissionSnackbar != null) {
                permissionSnackbar.c();
                permissionSnackbar = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (permissionSnackbar != null) {
            permissionSnackbar.c();
            permissionSnackbar = null;
        }
    }

    @Override
    void onLoadData() {
        // Loads requested before the grant are dropped, not queued; grantPermissionDelayed and a
        // RESULT_OK for code 11 call this again.
        if (permissionGranted) {
            super.onLoadData();
        }
    }

    private void checkPermission() {
        if (!PermissionHelper.hasAccountPermission(getAppContext())) {
            PermissionHelper.requestAccountPermission(this, 22);
        } else {
            permissionGranted = true;
        }
    }

    private void grantPermissionDelayed() {
        // Set at once, so any load requested during the 2500 ms wait already passes onLoadData.
        permissionGranted = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    showLoading(true);
                    onLoadData();
                }
            }
        }, 2500L);
    }

    private void showPermissionSnackbar(final boolean blocked) {
        // Replaces the stored snackbar; blocked chooses whether a click asks again with code 22 or
        // opens app details with code 33.
        permissionSnackbar = PermissionHelper.showSnackbar(
                getActivity().findViewById(android.R.id.content),
                R.string.request_account_permissions, new SimpleClickListener() {

                    @Override
                    public void onClicked(View v) {
                        if (!blocked) {
                            PermissionHelper.requestAccountPermission(GoogleDriveFragment.this, 22);
                        } else {
                            PermissionHelper.openAppDetails(GoogleDriveFragment.this, 33);
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 22:
                // Granted stores state 1 and starts the delayed load; a denial with the rationale
                // still allowed stores state 2 and offers to ask again; any other denial is
                // handled as blocked.
                if (PermissionHelper.isGranted(grantResults)) {
                    StorageAccess.setAccountPermissionState(getContext(), 1);
                    tracking("granted");
                    grantPermissionDelayed();
                } else {
                    if (PermissionHelper.shouldShowRationale(this)) {
                        StorageAccess.setAccountPermissionState(getContext(), 2);
                        tracking("denied");
                        showPermissionSnackbar(false);
                    } else {
                        // State 3 is written and "blocked" is tracked only on the first blocked
                        // result; later ones just show the snackbar again.
                        if(StorageAccess.getAccountPermissionState(getContext()) != 3) {
                            StorageAccess.setAccountPermissionState(getContext(), 3);
                            tracking("blocked");
                        }
                        showPermissionSnackbar(true);
                    }
                }

                break;
        }
    }

    private void tracking(String result) {
        Tracker.getInstance().event("permission", "account_permission")
                .param("result", result).param("count", String.valueOf(permissionRequestCount++))
                .send();
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.GOOGLEDRIVE;
    }

    @Override
    protected String getRootTitle() {
        return GoogleDriveProvider.getInstance(getAppContext()).getAccount(getLocationKey()).getDisplayName();
    }

    @Override
    protected boolean isRootSupported() {
        return false;
    }

    @Override
    protected void onFileSelected(FileItem fi) {
        super.onFileSelected(fi);
        getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        getMoreMenu().getMenu().removeItem(R.id.menu_extract);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 answers the Intent started in onConnectResult; RESULT_OK retries the load, and
        // any other result reaches onConnectResult with null, which shows the generic
        // connection_failed toast.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                onLoadData();
            } else {
                onConnectResult(false, null);
            }
        } else if (requestCode == 33) {
            String tracking;
            // Code 33 returns from app details with no grant results, so the permission is read
            // again.
            if (PermissionHelper.hasAccountPermission(getAppContext())) {
                tracking = "details_granted";
                grantPermissionDelayed();
            } else {
                tracking = "details_denied";
                showPermissionSnackbar(true);
            }
            Tracker.getInstance().event("permission", "account_permission_app_details")
                    .param("result", tracking).send();
        }
    }

    @Override
    public void onConnectResult(boolean result, Object obj) {
        if (isAdded()) {
            // Stays null on the Intent branch, so no cloud event is sent while the user resolves
            // it; a failed code-11 result is tracked as a failure later.
            String resultStr = null;
            if (result) {
                resultStr = "success";
                onConnectSuccess();
            } else {
                if (obj != null && (obj instanceof Intent)) {
                    Intent intent = (Intent) obj;
                    startActivityForResult(intent, 11);
                } else {
                    resultStr = "failure";
                    String msg = null;
                    // A String payload becomes the toast text; any other object falls back to
                    // connection_failed.
                    if (obj != null && obj instanceof String) {
                        msg = (String) obj;
                    } else {
                        msg = getString(R.string.connection_failed, FileLocation2.GOOGLEDRIVE);
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    showError(true, "on_connect_result");
                }
            }
            if (resultStr != null) {
                Tracker.getInstance().event("network", "cloud")
                        .param("loc", getLocationType().getName())
                        .param("result", resultStr).send();
            }
        }
    }

    @Override
    public void onConnected() {
    }

    public void updateRootTitle() {
        // The path bar is updated even when the fragment is detached; only the MainActivity update
        // waits for onAttach.
        pathBar.setRootTitle(getRootTitle());
        if (getActivity() != null) {
            ((MainActivity) getActivity()).updateLocation(getLocationType(), getLocationKey());
        } else {
            // shown once the fragment is attached
            pendingShow = true;
        }
    }
}
