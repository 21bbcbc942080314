/*
 * Walks the user through sharing files over FTP in three steps kept in step: get onto Wi-Fi or a
 * hotspot, choose a port and start, then stop. refreshServerStatus() works out the step and the
 * visible panel from the network state and FtpServerService.isRunning(). It is called by the Wi-Fi
 * broadcast receiver, the service listener, bind and unbind, and view creation. The single button
 * acts according to step: starting binds FtpServerService with BIND_AUTO_CREATE through the
 * application context, and stopping unbinds it. The port choice is kept in ServerPortSettings,
 * where -1 means a random port.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.dialog.DialogClickListener;
import com.zaldenex.filemanager.listener.SimpleClickListener;
import com.zaldenex.filemanager.network.HotspotManager;
import com.zaldenex.filemanager.service.FtpServerService;
import com.zaldenex.filemanager.service.ServerPortSettings;
import com.zaldenex.filemanager.util.DisplayUtils;
import com.fenvoLio.fileManagerPro.R;

import junit.framework.Assert;

public class ServerFragment extends PasteFragment{

    /**
     * Application context taken in onAttach(); it must be set before onCreate() uses it for the
     * Wi-Fi service, and the receiver and the bind both go through it so onDestroy() and
     * unbindFtpService() can undo them with the same context.
     */
    private Context context;
    private WifiManager wifiManager;
    private HotspotManager hotspotManager;

    // UI components
    private View wifiStepView;
    private TextView wifiStatusView;
    private TextView instructionView;
    private TextView ipAddressView;
    private CheckBox randomPortCheckBox;
    private CheckBox showHiddenCheckBox;
    private EditText portEdit;
    private View addressStepView;
    private View portStepView;
    private View portLayout;
    private Button turnOnButton;


    /**
     * Written by refreshServerStatus() and startOrStopServer(); the button click reads it to
     * choose between enabling Wi-Fi, starting and stopping.
     */
    private int step = 1; // 1:wifi 2:start service 3: server started

    private BroadcastReceiver wifiStateReceiver;

    /**
     * Non-null only from onServiceConnected() until unbindFtpService(); refreshServerStatus()
     * shows an empty address while it is null.
     */
    private FtpServerService ftpService;
    /**
     * Non-null from the bind request until unbinding, including while the bind is still pending,
     * so null means no bind was asked for.
     */
    private ServiceConnection serviceConnection;
    /**
     * True only once onServiceConnected() has run, unlike serviceConnection, which is set as soon
     * as binding starts.
     */
    private boolean serviceBound;
    private ServerMessageListener messageListener;

    private void setMessageListener(ServerMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * The host activity must implement this: onAttach() casts the activity to it, and a
     * ClassCastException follows otherwise.
     */
    public interface ServerMessageListener {
        void onStatusMessage(String message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context registers the Wi-Fi receiver and binds the service. onDestroy()
        // unregisters with this same context.
        context = activity.getApplicationContext();
        setMessageListener((ServerMessageListener) (MainActivity) activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        hotspotManager = new HotspotManager(this.getContext());
        // The receiver stays registered until onDestroy(), so a status refresh can arrive at any point
        // between the two.
        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        portStepView = view.findViewById(R.id.step_port_setting);
        addressStepView = view.findViewById(R.id.step_enter_address);
        wifiStepView = view.findViewById(R.id.step_wifi);
        wifiStatusView = (TextView) view.findViewById(R.id.wifi_status);
        instructionView = (TextView) view.findViewById(R.id.instruction);
        ipAddressView = (TextView) view.findViewById(R.id.ip_address);
        randomPortCheckBox = (CheckBox) view.findViewById(R.id.random_port);
        showHiddenCheckBox = (CheckBox) view.findViewById(R.id.show_hidden_files);
        portEdit = (EditText) view.findViewById(R.id.port);
        portLayout = view.findViewById(R.id.port_layout);
        turnOnButton = (Button) view.findViewById(R.id.turn_on);

        // Checking the box stores -1 (random) and hides the port field. Unchecking shows the field
        // and, only if it is empty, fills it with a free port and stores that; text already in the
        // field stays unsaved until a start saves it.
        randomPortCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    portLayout.setVisibility(View.GONE);
                    portEdit.setEnabled(false);
                    portEdit.setText(null);
                    savePortSetting();
                } else {
                    portEdit.setEnabled(true);
                    portLayout.setVisibility(View.VISIBLE);
                    if (portEdit.getText().length() == 0) {
                        portEdit.setText(""+ DisplayUtils.findFreePort());
                        savePortSetting();
                    }
                }
            }
        });

        // step, as last set, picks the action, so a click in step 3 while a bind is still pending
        // unbinds that pending request.
        turnOnButton.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onClicked(View v) {
                switch (step) {
                    case 1:
                        turnOnWifi();
                        break;
                    case 2:
                        startOrStopServer(true);
                        break;
                    case 3:
                        startOrStopServer(false);
                        break;
                }
            }
        });

        // loadPortSetting() may fire the checkbox listener, which can save the port again;
        // refreshServerStatus() then sets the first step from the current network state.
        loadPortSetting();
        refreshServerStatus();
    }

    /**
     * Recomputes step and the visible panel from the Wi-Fi or hotspot state and whether the server
     * runs. It does nothing unless isAdded() returns true, because broadcasts and service callbacks call
     * it.
     */
    private void refreshServerStatus() {
        if (!isAdded()) {
            return;
        }
        // All three panels are hidden first; each branch below makes exactly one of them visible.
        wifiStepView.setVisibility(View.GONE);
        portStepView.setVisibility(View.GONE);
        addressStepView.setVisibility(View.GONE);

        String ssid = "";
        boolean online = false;
        String address = "";

        // Wi-Fi counts as online only if it is enabled and joined to a network (network id not
        // -1); otherwise an enabled hotspot counts. If both hold, the Wi-Fi branch wins and its
        // SSID is shown.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED &&
                wifiManager.getConnectionInfo().getNetworkId() != -1) {
            // WiFi を使用している場合。
            address = ftpService != null ? ftpService.getAddress() : "";
            ssid = wifiManager.getConnectionInfo().getSSID();
            online = true;
        } else if(hotspotManager.isHotspotEnabled()) {
            // アクセスポイントとして動作中の場合。
            address = ftpService != null ? ftpService.getAddress() : "";
            WifiConfiguration config = hotspotManager.getHotspotConfiguration();
            if (config != null) {
                // A null hotspot configuration leaves the SSID empty but still counts as online.
                ssid = config.SSID;
            }
            online = true;
        }

        // Losing the network while the server runs and is bound stops it; unbindFtpService() calls
        // this method again, which then finds serviceBound false and does not stop a second time.
        if (!online) {
            if (step == 3 && serviceBound) {
                startOrStopServer(false);
            }
            step = 1;
            wifiStepView.setVisibility(View.VISIBLE);
            setTurnOnButtonStyle(true);
            showStatus(getString(R.string.dialog_msg_not_connected),
                    null, R.string.server_msg_connect_to_wifi,
                    R.string.server_button_connect_to_wifi);
            return;
        }

        // isRunning() is static, so a server that runs while this fragment has no bind also shows
        // step 3, with an empty address.
        if (FtpServerService.isRunning()) {
            step = 3;
            addressStepView.setVisibility(View.VISIBLE);
            setTurnOnButtonStyle(false);
            showStatus(getString(R.string.dialog_msg_connected,ssid),
                    address,
                    R.string.server_msg_enter_address,
                    R.string.server_button_stop);
        } else {
            step = 2;
            portStepView.setVisibility(View.VISIBLE);
            setTurnOnButtonStyle(true);
            showStatus(getString(R.string.dialog_msg_connected, ssid),
                    null,
                    R.string.server_msg_start_service,
                    R.string.server_button_start);
        }

    }

    /**
     * Steps 1 and 2 pass true and get bold red text at size 20; step 3 passes false and gets plain
     * black text at size 16.
     */
    private void setTurnOnButtonStyle(boolean isImportant) {
        if (isImportant) {
            turnOnButton.setTypeface(Typeface.DEFAULT_BOLD);
            turnOnButton.setTextColor(Color.RED);
            turnOnButton.setTextSize(20);
        } else {
            turnOnButton.setTypeface(Typeface.DEFAULT);
            turnOnButton.setTextColor(Color.BLACK);
            turnOnButton.setTextSize(16);
        }
    }

    /**
     * A null ipAddress, as steps 1 and 2 pass, clears the address line.
     */
    private void showStatus(String wifiStatus,
                            String ipAddress,
                            int instructionResId,
                            int buttonResId) {
        wifiStatusView.setText(wifiStatus);
        ipAddressView.setText(ipAddress);
        instructionView.setText(instructionResId);
        turnOnButton.setText(buttonResId);
    }

    /**
     * Any of the three actions triggers a full refreshServerStatus(); the access point action is
     * given as a literal string.
     */
    private void registerWifiReceiver() {
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshServerStatus();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        context.registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered once in onCreate() is removed here. Stopping does nothing if no bind
        // was asked for.
        context.unregisterReceiver(wifiStateReceiver);
        startOrStopServer(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPathChanged(String path) {
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * While the server runs, back is consumed and a confirmation is shown; otherwise false leaves
     * back handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (FtpServerService.isRunning()) {
            showStopConfirmDialog();
            return true;
        }
        return false;
    }

    private void showStopConfirmDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_confirm)
                .setMessage(R.string.dialog_msg_service_stop)
                .setPositiveButton(android.R.string.ok, new DialogClickListener() {
                    @Override
                    public void onDialogClick(DialogInterface dialog, int which) {
                        // Only OK acts; cancel has a null listener and just closes the dialog.
                        finishWithReason(true, "ftp_server_dialog");
                    }
                })
                .setNegativeButton(android.R.string.cancel,null)
                .create().show();
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.SERVER;
    }

    /**
     * There is one server location, so the key is always 0.
     */
    @Override
    public int getLocationKey() {
        return 0;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void doPaste() {
    }


    /**
     * A negative stored port means a random port. setChecked() fires the checkbox listener only
     * when it changes the state, and that listener may save again.
     */
    private void loadPortSetting() {
        int port = ServerPortSettings.getPort(getActivity());
        if (port < 0) {
            randomPortCheckBox.setChecked(true);
        } else {
            randomPortCheckBox.setChecked(false);
            portEdit.setText("" + port);
        }
    }

    /**
     * Stores -1 for random; otherwise the field text must parse as an integer.
     */
    private void savePortSetting() {
        int port = -1;
        if (!randomPortCheckBox.isChecked()) {
            port = Integer.parseInt(portEdit.getText().toString());
        }
        ServerPortSettings.setPort(getActivity(), port);
    }

    /**
     * The toast is shown whether or not enabling succeeded; a false return or any exception opens
     * the Wi-Fi settings screen instead.
     */
    private void turnOnWifi() {
        boolean success;
        try {
            success = wifiManager.setWifiEnabled(true);
            Context appContext = getActivity();
            if (appContext != null) {
                Toast.makeText(appContext,appContext.getString(R.string.dialog_msg_connecting_to,appContext.getString(R.string.wifi)),Toast.LENGTH_LONG).show();
            }
            if (!success) {
                openWifiSettings();
            }
        } catch (Exception e) {
            openWifiSettings();
        }
    }

    /**
     * A device with no Wi-Fi settings activity gets a toast rather than an uncaught
     * ActivityNotFoundException.
     */
    private void openWifiSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(),R.string.no_application,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Start lets go of a service whose server stopped and ignores calls while a bind is pending. A
     * manual port must parse and be free; it is then saved before binding. Stop unbinds a pending
     * or made bind.
     */
    private void startOrStopServer(boolean start) {
        if (start) {
            if (serviceBound) {
                unbindFtpService();
            }
            if (serviceConnection == null) {
                if (!randomPortCheckBox.isChecked()) {
                    int port;
                    try {
                        port = Integer.parseInt(portEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(context,getResources().getString(R.string.enter_port_number),Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Example: a field holding 2121 that is already in use shows port_in_use with
                    // 2121 and focuses the field, with nothing saved and no bind made.
                    if (!DisplayUtils.isPortAvailable(port)) {
                        Toast.makeText(getActivity(),getResources().getString(R.string.port_in_use,port),Toast.LENGTH_LONG).show();
                        portEdit.requestFocus();
                        return;
                    }
                    savePortSetting();
                }
                // step becomes 3 before the connection arrives, so a second click unbinds the
                // pending request instead of starting again, until the next refresh works out step
                // anew.
                step = 3;
                bindFtpService();
            }
        } else {
            if (serviceConnection != null) {
                unbindFtpService();
            }
        }
    }

    private void bindFtpService() {
        // Precondition: no connection exists; startOrStopServer() calls this only after finding
        // serviceConnection null.
        Assert.assertNull(serviceConnection);
        Intent intent = new Intent(getActivity(), FtpServerService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Acts only if this connection is still the current one and has connected; a
                // callback from an earlier connection that was already unbound is ignored.
                if (serviceBound && ServerFragment.this.serviceConnection == this) {
                    unbindFtpService();
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ftpService = ((FtpServerService.LocalBinder) service).getService();
                // The hidden-files choice is read once, at the moment the service connects.
                ftpService.setShowHiddenFiles(showHiddenCheckBox.isChecked());
                // Each callback is posted to the UI thread through the activity and dropped when
                // getActivity() is null.
                ftpService.setListener(new FtpServerService.ServerListener() {
                    @Override
                    public void onStarted() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshServerStatus();
                                }
                            });
                        }
                    }

                    @Override
                    public void onStopped() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshServerStatus();
                                }
                            });
                        }
                    }

                    @Override
                    public void onMessage(final String message) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (messageListener != null) {
                                        messageListener.onStatusMessage(message);
                                    }
                                }
                            });
                        }

                    }
                });
                // Marked bound before refreshing, so the offline branch of refreshServerStatus()
                // can stop this server.
                serviceBound = true;
                refreshServerStatus();
            }
        };
        // BIND_AUTO_CREATE creates the service if it does not exist yet; onServiceConnected() runs
        // later, not during this call.
        context.bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
    }

    private void unbindFtpService() {
        // Precondition: a connection exists. All three binding fields are cleared before
        // refreshing, so the refresh sees the unbound state.
        Assert.assertNotNull(serviceConnection);
        context.unbindService(serviceConnection);
        serviceConnection = null;
        ftpService = null;
        serviceBound = false;
        refreshServerStatus();
    }

}
