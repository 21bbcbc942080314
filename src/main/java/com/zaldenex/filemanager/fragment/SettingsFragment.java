/*
 * Prepares the preference screen from R.xml.settings. The payment entries depend on AppConfig and
 * LicenseManager, the view-type radio group reads and writes UserSettings, and the version entry
 * gets the package's versionName. The storage threshold summary is worked out again on resume and
 * on each change to its key.
 */
package com.zaldenex.filemanager.fragment;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.zaldenex.filemanager.license.billing.LicenseManager;
import com.zaldenex.filemanager.user.AppConfig;
import com.zaldenex.filemanager.user.StorageAccess;
import com.zaldenex.filemanager.user.UserSettings;
import com.fenvoLio.fileManagerPro.R;
import com.fenvoLio.fileManagerPro.RadioGroupPreference;

/**
 * Preference screen. Its change listener is registered in onResume() and removed in onPause(), keeping the
 * storage threshold summary current in between.
 */
public class SettingsFragment extends PreferenceFragmentCompat
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        b(R.xml.settings);

        // Both payment entries are looked up by key. When payment is off, each gets a(false); when
        // payment is on and PREMIUM is purchased, a summary with its expiry date goes to c().
        Preference settingsPayment = findPreference("settings_payment");
        Preference paymentScreen = findPreference("payment_screen");
        if (!AppConfig.getInstance().isPaymentEnabled()) {
            settingsPayment.a(false);
            paymentScreen.a(false);
        } else if (LicenseManager.getInstance().isPurchased(LicenseManager.PREMIUM)) {
            String expiryDate = LicenseManager.getInstance().getExpiryDate(LicenseManager.PREMIUM);
            String summary = getString(R.string.premium_expires_on, expiryDate);
            paymentScreen.c(summary);
        }
        if (LicenseManager.getInstance().isPurchased(LicenseManager.PREMIUM)) {
        }
        final RadioGroupPreference viewType = (RadioGroupPreference) findPreference("view_type");
        // On each bind the radio group is first checked from the stored setting and only then
        // given its listener, so that initial check() does not reach the new listener.
        viewType.setOnBindListener(new RadioGroupPreference.OnBindListener() {
            @Override
            public void onBind() {
                viewType.getRadioGroup().check(UserSettings.isGridView(getContext()) ? R.id.view_type_grid : R.id.view_type_list);
                viewType.getRadioGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Any checked id other than the grid button stores list view.
                        UserSettings.setGridView(getContext(), checkedId == R.id.view_type_grid);
                    }
                });
            }
        });
        Preference appVersion = findPreference("app_version");
        // version stays empty if the package lookup throws.
        String version = "";
        try {
            PackageInfo pinfo;
            pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        appVersion.a(version);

    }

    @Override
    public void onResume() {
        super.onResume();
        // "ALL" matches every key that updateForKey() handles. The listener is registered only
        // after this pass, which covers changes made while paused.
        updateForKey("ALL");
        b().H().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        b().H().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateForKey(key);
    }

    private void updateForKey(String key) {
        if (key.equals("storage_full_threshold") || key.equals("ALL")) {
            updateStorageThresholdSummary();
        }
    }

    private void updateStorageThresholdSummary() {
        // Example: a threshold of 101 or granted storage access resets the summary to "%s"; a
        // threshold of 90 without access shows the explanation string.
        if (UserSettings.getStorageThreshold(getContext()) > 100 || StorageAccess.isGranted()){
            resetPreferenceSummary("storage_full_threshold");
        } else {
            ListPreference pref = (ListPreference) b().b("storage_full_threshold");
            pref.a(getString(R.string.storage_full_threshold_explanation));
        }
    }

    /**
     * Gives the list preference under key the format string "%s" through a().
     */
    private void resetPreferenceSummary(String key) {
        ListPreference pref = (ListPreference) b().b(key);
        pref.a("%s");
    }
}
