package com.zaldenex.filemanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.Formatter;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.util.DisplayUtils;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.LIST;
import org.apache.ftpserver.command.impl.NLST;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.impl.DefaultFtpRequest;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.util.Collections;

/**
 * The device's FTP server (Apache FtpServer), as a bound service: binding starts it, serving the
 * main storage root to anonymous users on the port ServerPortSettings gives (a free one when that
 * is random or 0), and unbinding stops it. Listings show hidden files only when setShowHiddenFiles
 * says so, whatever the client asks.
 */
public class FtpServerService extends Service {

    /** Callbacks from the server; they may come from any thread. */
    public interface ServerListener {
        void onStarted();

        void onStopped();

        void onMessage(String message);
    }

    public class LocalBinder extends Binder {
        public FtpServerService getService() {
            return FtpServerService.this;
        }
    }

    private static FtpServer server;

    private final IBinder binder = new LocalBinder();
    private volatile boolean showHiddenFiles;
    private ServerListener listener;
    private int port;

    public static boolean isRunning() {
        return server != null && !server.isStopped();
    }

    @Override
    public IBinder onBind(Intent intent) {
        start();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (listener != null) {
            listener.onStopped();
        }
        return false;
    }

    private void start() {
        port = ServerPortSettings.getPort(this);
        if (port <= 0) {
            port = DisplayUtils.findFreePort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(port);
        factory.addListener("default", listenerFactory.createListener());
        CommandFactoryFactory commands = new CommandFactoryFactory();
        commands.addCommand("LIST", new ListingCommand("LIST", new LIST()));
        commands.addCommand("NLST", new ListingCommand("NLST", new NLST()));
        factory.setCommandFactory(commands.createCommandFactory());
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(FileLocation2.MAINSTORAGE.getRootPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        try {
            factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
            factory.getUserManager().save(user);
            server = factory.createServer();
            server.start();
        } catch (FtpException | RuntimeException e) {
            server = null;
            if (listener != null) {
                listener.onMessage(e.getMessage());
            }
        }
    }

    /**
     * A listing command whose options are the hidden-files setting's: the client's own are
     * dropped, and "-a" lists hidden files.
     */
    private class ListingCommand implements Command {
        private final String name;
        private final Command command;

        ListingCommand(String name, Command command) {
            this.name = name;
            this.command = command;
        }

        @Override
        public void execute(FtpIoSession session, FtpServerContext context, FtpRequest request)
                throws IOException, FtpException {
            String path = request.hasArgument() ? request.getArgument().replaceAll("(^|\\s)-\\S*", "").trim() : "";
            command.execute(session, context,
                    new DefaultFtpRequest((name + (showHiddenFiles ? " -a " : " ") + path).trim()));
        }
    }

    /**
     * The address clients use: the device's Wi-Fi address and the port; null while no server runs.
     */
    public String getAddress() {
        if (!isRunning()) {
            return null;
        }
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return "ftp://" + Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress()) + ":" + port;
    }

    public void setShowHiddenFiles(boolean show) {
        showHiddenFiles = show;
    }

    /**
     * The server starts in onBind, before the client has the service: a listener set while it
     * runs hears onStarted at once.
     */
    public void setListener(ServerListener listener) {
        this.listener = listener;
        if (listener != null && isRunning()) {
            listener.onStarted();
        }
    }
}
