/*
 * Adds remote servers through the Remote screen's dialogs, then browses, pastes, renames and
 * deletes on them, checking both the list on screen and the real files on disk. FTP and FTPS
 * servers come from Apache FtpServer and the SFTP server from Apache MINA SSHD, all inside this
 * JVM on 127.0.0.1. SMB and WebDAV run smbd and apache2 as child processes, with configs filled in
 * from classpath templates. Setup gives every test the same served tree and local storage and a
 * fresh activity, and teardown stops whichever servers the test started. In the add dialog,
 * positions 0 to 4 pick FTP, FTPS, SFTP, SMB and WebDAV.
 */
package com.zaldenex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.fragment.FtpFragment;
import com.zaldenex.filemanager.fragment.RemoteListFragment;
import com.zaldenex.filemanager.fragment.SftpFragment;
import com.zaldenex.filemanager.fragment.SmbFragment;
import com.zaldenex.filemanager.fragment.WebDavLocation;
import com.fenvoLio.fileManagerPro.R;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/**
 * FTP, FTPS and SFTP servers started in this process on 127.0.0.1 over a folder the test makes,
 * added and used through taps.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServersTest {

    /**
     * Each test gets its own folder, whose root also holds server configs, host keys, the keystore
     * and the child servers' output.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * served is the remote side's root, and storage is the app's main storage.
     */
    private File served;
    private File storage;
    private MainActivity activity;
    /**
     * Each server field stays null unless the test started that server, which is why stopServers
     * checks every one.
     */
    private FtpServer ftp;
    private SshServer sftp;
    /**
     * Child server process started by startServer; teardown destroys it.
     */
    private Process server;

    @Before
    public void makeFolders() throws IOException {
        served = temp.newFolder("served");
        storage = temp.newFolder("storage");
        // The served root holds only docs/readme.txt, so every fresh server lists just "docs" at
        // its root.
        new File(served, "docs").mkdir();
        Files.write(new File(served, "docs/readme.txt").toPath(), "hello".getBytes());
        Files.write(new File(storage, "local.txt").toPath(), "local".getBytes());
        // Main storage has to be set before the activity is built on the next lines.
        BrowseLocalStorageTest.setMainStorage(storage.getPath());
        Screens.bindCommandService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServers() throws IOException {
        // Only servers the test actually started are stopped, because the others are still null.
        if (ftp != null) {
            ftp.stop();
        }
        if (sftp != null) {
            sftp.stop();
        }
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * Writes input to the command's stdin, then closes it so the command sees end of input. It
     * reads the merged output to the end so the command cannot block on a full pipe, and fails the
     * test unless the exit code is 0.
     */
    private static void run(String input, String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().write(input.getBytes());
        process.getOutputStream().close();
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
    }

    /**
     * Starts a server from Debian's packages with its config under src/test/resources/servers,
     * made for the test's folder and a free port; returns the port once it listens.
     */
    private int startServer(String config, String setup, String input, String... command) throws Exception {
        // The port is chosen before anything is written, because the template text needs it.
        int port = freePort();
        File dir = temp.getRoot();
        // These subfolders are created up front under the same root that @DIR@ is replaced with in
        // the config.
        for (String folder : new String[]{"lock", "state", "cache", "private", "pid"}) {
            new File(dir, folder).mkdir();
        }
        // Reads the template from the classpath and replaces every @DIR@ with the root path and
        // every @PORT@ with the chosen port, e.g. 40123. The result is written into the root under
        // the same file name.
        String text = new String(getClass().getResourceAsStream("/servers/" + config).readAllBytes());
        Files.write(new File(dir, config).toPath(), text.replace("@DIR@", dir.getPath())
                .replace("@PORT@", String.valueOf(port)).getBytes());
        // The setup command is split on single spaces, so neither the command nor the root path
        // may contain a space.
        run(input, setup.replace("@DIR@", dir.getPath()).split(" "));
        // The web server's workers run as www-data, which must reach the served folder.
        for (File file : new File[]{dir, served, new File(served, "docs")}) {
            // The false argument grants read, write and execute to all users instead of only the
            // owner.
            file.setReadable(true, false);
            file.setWritable(true, false);
            file.setExecutable(true, false);
        }
        // The server's merged output goes to a file next to its config, e.g. smb.conf.out.
        server = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(dir, config + ".out")).start();
        // Polls every 100 ms for up to 10 seconds until a connection to the port succeeds; after
        // the deadline, the last IOException is thrown.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
                return port;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * smbpasswd adds user root to the config's password store, with -s taking the password twice
     * from stdin. The server runs under setsid so that it has a session of its own.
     */
    private int startSmb() throws Exception {
        String config = temp.getRoot() + "/smb.conf";
        // In a session of its own: smbd signals its whole process group when it stops.
        return startServer("smb.conf", "smbpasswd -c " + config + " -a -s root", "secret\nsecret\n", "setsid", "smbd", "--foreground",
                "--no-process-group", "--configfile=" + config);
    }

    /**
     * htpasswd -c creates the file and -i reads the password from stdin for user tester. apache2
     * runs in the foreground from the written config.
     */
    private int startWebDav() throws Exception {
        return startServer("httpd.conf", "htpasswd -ci @DIR@/htpasswd tester", "secret", "apache2", "-f",
                temp.getRoot() + "/httpd.conf", "-DFOREGROUND");
    }

    /**
     * The socket is closed on return, so the port is only reported free; the caller's server binds
     * it later.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** An FTP server for user "tester", password "secret"; with a keystore, over explicit TLS. */
    private int startFtp(File keystore) throws Exception {
        // One listener is named "default" and placed on a free port; the user is then saved to a
        // properties-backed user manager.
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        int port = freePort();
        listener.setPort(port);
        // A keystore adds an SSL configuration to the listener, and the keystore password must
        // match the one keytool was given.
        if (keystore != null) {
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keystore);
            ssl.setKeystorePassword("secret");
            listener.setSslConfiguration(ssl.createSslConfiguration());
        }
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(served.getPath());
        // WritePermission lets the client upload, rename and delete, which the paste, rename and
        // delete tests need.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
        return port;
    }

    private int startSftp() throws IOException {
        // The server listens only on loopback, with a host key generated into host.key under the
        // root. The password check accepts only the test user's pair, and every session's file
        // system is rooted at served. The port returned is whatever getPort reports after start.
        sftp = SshServer.setUpDefaultServer();
        sftp.setHost("127.0.0.1");
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(temp.getRoot().toPath().resolve("host.key")));
        sftp.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
        sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(served.toPath()));
        sftp.start();
        return sftp.getPort();
    }

    /** Remote > add, the kind at position type, then the fields; returns the server dialog. */
    private AlertDialog add(int type, int port, String password) {
        // Adds a server on loopback for user tester.
        return add(type, "127.0.0.1", port, "tester", password);
    }

    private AlertDialog add(int type, String host, int port, String user, String password) {
        AlertDialog dialog = fill(type, host, port, user, password);
        // The positive button sends the dialog. It is returned so a test can check that the dialog
        // stays open after a failed connection.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Remote > add, the kind at position type, then the fields; returns the dialog, not yet sent. */
    private AlertDialog fill(int type, String host, int port, String user, String password) {
        Screens.tap(activity, "Remote");
        Screens.click(activity, R.id.network_footer_bt_add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, type, type);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.server_host)).setText(host);
        ((TextView) dialog.findViewById(R.id.server_port)).setText(String.valueOf(port));
        ((TextView) dialog.findViewById(R.id.server_username)).setText(user);
        ((TextView) dialog.findViewById(R.id.server_password)).setText(password);
        // The dialog is returned unsent, so a test can change more fields, such as the encryption
        // choice, first.
        return dialog;
    }

    private void waitForList(String... names) {
        // Waits until the current list shows exactly these names, in this order.
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList(names)));
    }

    private void addAndBrowse(int type, int port, Class<?> screen) {
        add(type, port, "secret");
        waitForList("docs");
        assertTrue(screen.isInstance(activity.getCurrentFragment()));
        assertEquals("127.0.0.1", Screens.text(activity, R.id.pathbar));
        Screens.tap(activity, "docs");
        waitForList("readme.txt");
        assertEquals("127.0.0.1 / docs", Screens.text(activity, R.id.pathbar));
        activity.onBackPressed();
        waitForList("docs");
        activity.onBackPressed();
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("127.0.0.1")));
    }

    @Test
    public void addsAndBrowsesAnFtpServer() throws Exception {
        // Position 0 is plain FTP with no keystore.
        addAndBrowse(0, startFtp(null), FtpFragment.class);
    }

    @Test
    public void addsAndBrowsesAnFtpsServer() throws Exception {
        File keystore = new File(temp.getRoot(), "keystore.jks");
        // keytool writes an RSA key pair under alias ftp into a JKS keystore, with store and key
        // password both set to the password startFtp uses; exit code 0 is required.
        assertEquals(0, new ProcessBuilder("keytool", "-genkeypair", "-alias", "ftp", "-keyalg", "RSA", "-keystore",
                keystore.getPath(), "-storepass", "secret", "-keypass", "secret", "-dname", "CN=localhost")
                .inheritIO().start().waitFor());
        // Position 1 is FTPS, served with that keystore.
        addAndBrowse(1, startFtp(keystore), FtpFragment.class);
    }

    @Test
    public void addsAndBrowsesAnSftpServer() throws Exception {
        // Position 2 is SFTP, shown by SftpFragment.
        addAndBrowse(2, startSftp(), SftpFragment.class);
    }

    @Test
    public void wrongPasswordKeepsTheDialogOpen() throws Exception {
        int port = startFtp(null);
        AlertDialog dialog = add(0, port, "wrong");
        Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(
                activity.getString(R.string.connection_failed_with_user, "127.0.0.1:" + port, "tester")));
        // A failed login keeps both the dialog and the server list on screen.
        assertTrue(dialog.isShowing());
        assertTrue(activity.getCurrentFragment() instanceof RemoteListFragment);
    }

    /**
     * From the server's docs folder, cuts or copies readme.txt into main storage, then copies
     * local.txt back onto the server's root.
     */
    private void pasteBothWays(int serverToLocal) throws IOException {
        // Expects the server's root to be showing. serverToLocal is the bottom-menu id, copy or
        // cut, applied to readme.txt before three backs lead to Main storage.
        Screens.tap(activity, "docs");
        waitForList("readme.txt");
        Screens.select(activity, "readme.txt");
        Screens.click(activity, serverToLocal);
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        Screens.tap(activity, "Main storage");
        Screens.waitFor(() -> Screens.names(activity).contains("local.txt"));
        // Pasting into main storage is checked both in the list and in the file's bytes on disk.
        Screens.click(activity, R.id.bottom_menu_paste);
        Screens.waitFor(() -> Screens.names(activity).contains("readme.txt"));
        assertEquals("hello", new String(Files.readAllBytes(new File(storage, "readme.txt").toPath())));

        Screens.select(activity, "local.txt");
        Screens.click(activity, R.id.bottom_menu_copy);
        // Back, then Remote and the saved server, reopen the server at its root, where local.txt
        // is pasted next to docs.
        activity.onBackPressed();
        Screens.tap(activity, "Remote");
        Screens.tap(activity, "127.0.0.1");
        waitForList("docs");
        Screens.click(activity, R.id.bottom_menu_paste);
        waitForList("docs", "local.txt");
        // The pasted bytes must reach the real served folder.
        assertEquals("local", new String(Files.readAllBytes(new File(served, "local.txt").toPath())));
    }

    @Test
    public void pastesBothWaysRenamesAndDeletesOnAServer() throws Exception {
        add(0, startFtp(null), "secret");
        waitForList("docs");
        // Copying, not cutting, leaves docs/readme.txt on the server, so afterwards only docs
        // remains at the root.
        pasteBothWays(R.id.bottom_menu_copy);
        Screens.select(activity, "local.txt");
        Screens.click(activity, R.id.bottom_menu_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) shadowOf(rename).getView()).setText("renamed.txt");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForList("docs", "renamed.txt");
        // Answering no must leave the file on disk; answering yes deletes it, leaving the served
        // root with only docs.
        delete("renamed.txt", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new File(served, "renamed.txt").exists());
        delete("renamed.txt", AlertDialog.BUTTON_POSITIVE);
        waitForList("docs");
        assertEquals(Arrays.asList("docs"), Arrays.asList(served.list()));
    }

    /** Deletes the file on the server, answering the question with button. */
    private void delete(String name, int button) {
        Screens.select(activity, name);
        Screens.click(activity, R.id.bottom_menu_delete);
        // Idling lets the confirmation dialog appear before its button is pressed.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void pastesOntoTakenNamesKeepBoth() throws Exception {
        // A local docs/readme.txt with different content makes the folder name clash with the
        // served docs.
        new File(storage, "docs").mkdir();
        Files.write(new File(storage, "docs/readme.txt").toPath(), "local".getBytes());
        Screens.tap(activity, "Main storage");
        // Both docs and local.txt are selected and copied from main storage.
        Screens.select(activity, "docs", "local.txt");
        Screens.click(activity, R.id.bottom_menu_copy);
        activity.onBackPressed();
        add(0, startFtp(null), "secret");
        waitForList("docs");
        Screens.click(activity, R.id.bottom_menu_paste);
        // The first paste gives the clashing folder the next free name, docs (1); local.txt does
        // not clash yet.
        waitForList("docs", "docs (1)", "local.txt");
        Screens.click(activity, R.id.bottom_menu_paste);
        // The second paste numbers both, giving docs (2) and local (1).txt. The list is expected
        // in this sorted order.
        String[] twice = {"docs", "docs (1)", "docs (2)", "local (1).txt", "local.txt"};
        waitForList(twice);
        activity.onBackPressed();
        activity.onBackPressed();
        // Two backs lead to adding an SFTP server over the same served folder, which must show the
        // same entries.
        add(2, startSftp(), "secret");
        waitForList(twice);
        Screens.click(activity, R.id.bottom_menu_paste);
        // Numbering carries on from names already on disk, giving docs (3) and local (2).txt.
        waitForList("docs", "docs (1)", "docs (2)", "docs (3)", "local (1).txt", "local (2).txt", "local.txt");
        // The original docs keeps the server's content, while docs (3) holds the local copy.
        assertEquals("hello", new String(Files.readAllBytes(new File(served, "docs/readme.txt").toPath())));
        assertEquals("local", new String(Files.readAllBytes(new File(served, "docs (3)/readme.txt").toPath())));
    }

    /**
     * Checks the first row of the list, taps the given bottom-menu item and idles so its dialog is
     * showing.
     */
    private void check(int bottomMenuItem) {
        Screens.list(activity).setItemChecked(0, true);
        Screens.click(activity, bottomMenuItem);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editsRenamesAndDeletesASavedServer() throws Exception {
        add(2, startSftp(), "secret");
        waitForList("docs");
        activity.onBackPressed();
        // The edit dialog must come back filled with the saved user, and the new display name must
        // replace the listed one.
        check(R.id.bottom_menu_edit);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("tester", ((TextView) edit.findViewById(R.id.server_username)).getText().toString());
        ((TextView) edit.findViewById(R.id.server_display)).setText("edited");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> Screens.names(activity).equals(Arrays.asList("edited")));

        check(R.id.bottom_menu_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) shadowOf(rename).getView()).setText("renamed");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A fresh activity shows that the rename was stored and not only applied to the list on
        // screen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(activity, "Remote");
        assertEquals(Arrays.asList("renamed"), Screens.names(activity));

        check(R.id.bottom_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the confirmed delete, the Remote list is empty.
        assertTrue(Screens.names(activity).isEmpty());
    }

    @Test
    public void addsAndBrowsesAnSmbServer() throws Exception {
        // The SMB host field carries the share after a slash, and user root matches the one added
        // by smbpasswd; the path bar shows host/share.
        add(3, "127.0.0.1/share", startSmb(), "root", "secret");
        waitForList("docs");
        assertTrue(activity.getCurrentFragment() instanceof SmbFragment);
        Screens.tap(activity, "docs");
        waitForList("readme.txt");
        assertEquals("127.0.0.1/share / docs", Screens.text(activity, R.id.pathbar));
    }

    @Test
    public void wrongSmbPasswordKeepsTheDialogOpen() throws Exception {
        int port = startSmb();
        AlertDialog dialog = add(3, "127.0.0.1/share", port, "root", "wrong");
        Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(
                activity.getString(R.string.connection_failed_with_user, "127.0.0.1:" + port, "root")));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void webDavPastesBothWaysAndDeletes() throws Exception {
        AlertDialog dialog = fill(4, "127.0.0.1", startWebDav(), "tester", "secret");
        // The WebDAV dialog starts with HTTPS selected, and the test switches to plain HTTP before
        // sending.
        assertTrue(((RadioButton) dialog.findViewById(R.id.server_encryption_https)).isChecked());
        dialog.findViewById(R.id.server_encryption_http).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForList("docs");
        assertTrue(activity.getCurrentFragment() instanceof WebDavLocation);
        // Cut moves readme.txt off the server, which the next line checks on disk.
        pasteBothWays(R.id.bottom_menu_cut);
        assertFalse(new File(served, "docs/readme.txt").exists());
        // Deleting the whole docs folder leaves only the pasted local.txt.
        delete("docs", AlertDialog.BUTTON_POSITIVE);
        waitForList("local.txt");
    }
}
