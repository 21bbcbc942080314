/*
 * Drives the app's FTP server screen under Robolectric, with a real Apache Commons Net FTPClient
 * connecting over loopback. Setup writes one visible and one hidden file into a temporary main
 * storage, fakes a Wi-Fi connection and arranges for every bind to FtpServerService to return a
 * single service instance built by the test, then opens the first Tools entry. The service is made
 * by hand, so the test does the system's part: onBind runs when the binder is fetched, and
 * onUnbind runs when a Stop is tapped and after each test. Each test taps the screen's one button
 * through tapButton, reads the shown address and connects to its port.
 */
package com.zaldenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.fragment.ServerFragment;
import com.zaldenex.filemanager.service.FtpServerService;
import com.fenvoLio.fileManagerPro.R;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Tools > FTP server on a main storage the test makes; clients connect to 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpServerTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so every test starts
     * from the same two files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set in start and shared by the helpers and tests; service is the one instance that every
     * bind hands back.
     */
    private Application app;
    private FtpServerService service;
    private MainActivity activity;

    @Before
    public void start() throws IOException {
        // The storage gets a.txt plus .hidden; the tests expect .hidden to be listed only once the
        // show-hidden-files box is checked.
        File storage = temp.newFolder("storage");
        Files.write(new File(storage, "a.txt").toPath(), "served".getBytes());
        Files.write(new File(storage, ".hidden").toPath(), "h".getBytes());
        // The storage is set before the activity is built, and the tests expect the server to
        // serve exactly this folder.
        BrowseLocalStorageTest.setMainStorage(storage.getPath());
        app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // As the system does, the service gets onBind when a client binds to it.
        service = Robolectric.buildService(FtpServerService.class).create().get();
        // Registers the binder that bindService delivers for FtpServerService. Overriding
        // getService to call onBind first means the service sees a bind just as it would when the
        // system binds a client.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FtpServerService.class),
                service.new LocalBinder() {
                    @Override
                    public FtpServerService getService() {
                        service.onBind(null);
                        return service;
                    }
                });
        // setup drives the activity through create, start and resume, so its home screen is
        // showing before the taps.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(activity, "Tools");
        // Item 0 of the Tools grid is the FTP server entry, as the first test confirms. Idling the
        // main looper then runs the posted work that opens the screen.
        GridView grid = activity.getCurrentFragment().getView().findViewById(R.id.grid);
        grid.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        // The tests stop the server through onUnbind, so calling it here keeps a running server
        // and its port from outliving the test.
        service.onUnbind(null);
    }

    private String text(int id) {
        return Screens.text(activity, id);
    }

    /** Taps the step's button: Start, or Stop, which the system follows with onUnbind. */
    private void tapButton() {
        // Running state is read before the click, because the same button starts and stops. After
        // a Stop, the test calls onUnbind itself only when the activity really unbound a
        // connection, standing in for the system; the final idle lets the screen update.
        boolean stopping = FtpServerService.isRunning();
        Screens.click(activity, R.id.turn_on);
        if (stopping && !shadowOf(app).getUnboundServiceConnections().isEmpty()) {
            service.onUnbind(null);
        }
        ShadowLooper.idleMainLooper();
    }

    private static int port(String address) {
        return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
    }

    @Test
    public void toolsGridOpensTheServerScreenAtStart() {
        assertTrue(activity.getCurrentFragment() instanceof ServerFragment);
        assertEquals(activity.getString(R.string.server_msg_start_service), text(R.id.instruction));
        assertEquals(activity.getString(R.string.dialog_msg_connected, "\"home\""), text(R.id.wifi_status));
    }

    @Test
    public void startsServesTheStorageAndStops() throws Exception {
        // The first tap is a Start, because nothing is running yet.
        tapButton();
        assertEquals(activity.getString(R.string.server_msg_enter_address), text(R.id.instruction));
        String address = text(R.id.ip_address);
        assertTrue(address, address.startsWith("ftp://192.168.1.5:"));
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", port(address));
        assertTrue(client.login("anonymous", "guest"));
        // The client asks for hidden names too, so a listing of only a.txt shows that the server
        // itself withholds .hidden while the box is unchecked.
        client.setListHiddenFiles(true);
        assertEquals(Arrays.asList("a.txt"), Arrays.asList(client.listNames()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("a.txt", bytes));
        assertEquals("served", bytes.toString());
        client.disconnect();

        tapButton();
        assertEquals(activity.getString(R.string.server_msg_start_service), text(R.id.instruction));
        assertFalse(FtpServerService.isRunning());
        // Once stopped, a connection to the old port must be refused; if it opens, the test fails
        // with the message thrown inside the try.
        try (Socket socket = new Socket("127.0.0.1", port(address))) {
            throw new AssertionError("the port still answers");
        } catch (IOException expected) {
            // Stopped.
        }

        ((CheckBox) activity.findViewById(R.id.show_hidden_files)).setChecked(true);
        // Start again with hidden files shown; the port is read again from the screen instead of
        // reusing the old address.
        tapButton();
        client.connect("127.0.0.1", port(text(R.id.ip_address)));
        client.login("anonymous", "guest");
        // The listing is compared in order, so .hidden has to come before a.txt.
        assertEquals(Arrays.asList(".hidden", "a.txt"), Arrays.asList(client.listNames()));
        client.disconnect();
    }

    @Test
    public void startsAfterTheServerStoppedOrDuringABindAndLeavingUnbinds() {
        // Start, then stop the server behind the screen's back while the screen stays bound.
        tapButton();
        // The server stops while the screen stays bound.
        service.onUnbind(null);
        // Even though the screen is still bound, Start must run the server again.
        tapButton();
        assertTrue(FtpServerService.isRunning());
        // Stop again, then start a new bind that is left unfinished.
        tapButton();
        View button = activity.findViewById(R.id.turn_on);
        // A Wi-Fi broadcast comes before the bind does, and Start is tapped again.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        button.performClick();
        // Runs a single queued main-thread task, so the bind from the first click is still pending
        // when Start is clicked a second time.
        shadowOf(Looper.getMainLooper()).runOneTask();
        button.performClick();
        // Leaving while that bind is pending lets it go.
        activity.onBackPressed();
        // Leaving the screen must leave no bound connection, including the one still pending.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aPortInUseStartsNothing() throws IOException {
        // A ServerSocket on port 0 takes a port picked by the system and holds it for the whole
        // block, so the server's own bind on that port has to fail.
        try (ServerSocket taken = new ServerSocket(0)) {
            ((CheckBox) activity.findViewById(R.id.random_port)).setChecked(false);
            ((TextView) activity.findViewById(R.id.port)).setText(String.valueOf(taken.getLocalPort()));
            tapButton();
            // The toast names the taken port, and the service reports that it is not running.
            assertEquals(activity.getString(R.string.port_in_use, taken.getLocalPort()), ShadowToast.getTextOfLatestToast());
            assertFalse(FtpServerService.isRunning());
        }
    }

    @Test
    public void portZeroShowsThePortTheServerListensOn() throws IOException {
        ((CheckBox) activity.findViewById(R.id.random_port)).setChecked(false);
        ((TextView) activity.findViewById(R.id.port)).setText("0");
        // Port 0 lets the system choose. The address on screen must show the real port, or the
        // client would try port 0 and fail.
        tapButton();
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", port(text(R.id.ip_address)));
        assertTrue(client.login("anonymous", "guest"));
        assertEquals(Arrays.asList("a.txt"), Arrays.asList(client.listNames()));
        client.disconnect();
    }

    @Test
    public void withWifiOffTheButtonTurnsWifiOn() {
        // Back returns to the Tools grid; Wi-Fi is then turned off and the grid's first entry
        // opened again.
        activity.onBackPressed();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ((GridView) activity.getCurrentFragment().getView().findViewById(R.id.grid)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.server_msg_connect_to_wifi), text(R.id.instruction));
        // The host lets the app turn Wi-Fi on; where the system refuses, the Wi-Fi settings open.
        tapButton();
        // Under Robolectric, turning Wi-Fi on succeeds, so the button takes the enable path and
        // shows a connecting toast naming Wi-Fi.
        assertTrue(wifi.isWifiEnabled());
        assertEquals(activity.getString(R.string.dialog_msg_connecting_to, activity.getString(R.string.wifi)),
                ShadowToast.getTextOfLatestToast());
    }
}
