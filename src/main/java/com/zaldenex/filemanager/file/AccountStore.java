package com.zaldenex.filemanager.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.data.ServerConnectionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts (cloud locations) or servers (FTP, SFTP, SMB, WebDAV) of one location, kept
 * in the SharedPreferences file "accounts_" + location name. Each account has a key, a number
 * given when it is added and never reused, so a key held by a bookmark or a screen keeps naming
 * the same account. The entries of account k are "k.saved" (true), "k.display_name",
 * "k.account_name" and, for
 * servers, the connection fields ("k.host", "k.port", ...); "next_key" is the next key to give.
 */
public class AccountStore {

    private static final String KEY_NEXT = "next_key";

    private final SharedPreferences prefs;

    private AccountStore(Context context, FileLocation2 location) {
        this.prefs = context.getApplicationContext()
                .getSharedPreferences("accounts_" + location.getName(), Context.MODE_PRIVATE);
    }

    /**
     * The store of a cloud or server location; null for any other location.
     */
    public static AccountStore forLocation(Context context, FileLocation2 location) {
        if (location == null) {
            return null;
        }
        switch (location) {
            case DROPBOX:
            case GOOGLEDRIVE:
            case ONEDRIVE:
            case YANDEX:
            case BOX:
            case FTP:
            case SFTP:
            case SMB:
            case WEBDAV:
                return new AccountStore(context, location);
            default:
                return null;
        }
    }

    /**
     * The account saved under key; null when there is none.
     */
    public Account getAccount(int key) {
        if (!prefs.getBoolean(key + ".saved", false)) {
            return null;
        }
        return new Account(key, prefs.getString(key + ".display_name", null),
                prefs.getString(key + ".account_name", null));
    }

    /**
     * The servers' name for getAccount (SFTP and SMB screens ask for a server).
     */
    public Account getServer(int key) {
        return getAccount(key);
    }

    /**
     * Every saved account, by key.
     */
    public List<Account> getAccounts() {
        List<Account> accounts = new ArrayList<>();
        int next = prefs.getInt(KEY_NEXT, 0);
        for (int key = 0; key < next; key++) {
            Account account = getAccount(key);
            if (account != null) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    /**
     * Saves a new account and returns its key.
     */
    public synchronized int addAccount(String displayName, String accountName) {
        int key = prefs.getInt(KEY_NEXT, 0);
        prefs.edit()
                .putInt(KEY_NEXT, key + 1)
                .putBoolean(key + ".saved", true)
                .putString(key + ".display_name", displayName)
                .putString(key + ".account_name", accountName)
                .commit();
        return key;
    }

    /**
     * Renames the account saved under key.
     */
    public void setDisplayName(int key, String displayName) {
        prefs.edit().putString(key + ".display_name", displayName).commit();
    }

    /**
     * Forgets the account saved under key and all its entries. Its key is not given again.
     */
    public synchronized void removeAccount(int key) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : prefs.getAll().keySet()) {
            if (name.startsWith(key + ".")) {
                editor.remove(name);
            }
        }
        editor.commit();
    }

    /**
     * Saves a server with its connection fields under key, or as a new server when key is
     * negative, and returns its key. Its display name is the one given in info; its account name
     * is "user@host" (just the host without a user).
     */
    public synchronized int saveServer(int key, ServerConnectionInfo info) {
        String accountName = TextUtils.isEmpty(info.getUsername()) ? info.getHost()
                : info.getUsername() + "@" + info.getHost();
        if (key < 0) {
            key = addAccount(info.getDisplayName(), accountName);
        }
        prefs.edit()
                .putString(key + ".display_name", info.getDisplayName())
                .putString(key + ".account_name", accountName)
                .putString(key + ".domain", info.getDomain())
                .putString(key + ".host", info.getHost())
                .putInt(key + ".port", info.getPort())
                .putString(key + ".username", info.getUsername())
                .putString(key + ".password", info.getPassword())
                .putString(key + ".root_path", info.getRootPath())
                .putBoolean(key + ".active_mode", info.isActiveMode())
                .putBoolean(key + ".implicit_mode", info.isImplicitMode())
                .putString(key + ".charset", info.getCharset())
                .putBoolean(key + ".secure", info.isSecure())
                .commit();
        return key;
    }

    /**
     * The connection fields of the server saved under key; null when there is none.
     */
    public ServerConnectionInfo getConnectionInfo(int key) {
        Account account = getAccount(key);
        if (account == null) {
            return null;
        }
        ServerConnectionInfo info = new ServerConnectionInfo();
        info.setDisplayName(account.getDisplayName());
        info.setDomain(prefs.getString(key + ".domain", null));
        info.setHost(prefs.getString(key + ".host", null));
        info.setPort(prefs.getInt(key + ".port", 0));
        info.setUsername(prefs.getString(key + ".username", null));
        info.setPassword(prefs.getString(key + ".password", null));
        info.setRootPath(prefs.getString(key + ".root_path", null));
        info.setActiveMode(prefs.getBoolean(key + ".active_mode", false));
        info.setImplicitMode(prefs.getBoolean(key + ".implicit_mode", false));
        info.setCharset(prefs.getString(key + ".charset", null));
        info.setSecure(prefs.getBoolean(key + ".secure", false));
        return info;
    }

    /**
     * One saved account or server.
     */
    public static class Account {

        private final int key;
        private final String displayName;
        private final String accountName;

        Account(int key, String displayName, String accountName) {
            this.key = key;
            this.displayName = displayName;
            this.accountName = accountName;
        }

        public int getKey() {
            return key;
        }

        /**
         * The name the user gave it.
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * The sign-in name: the account's user name for a cloud, "user@host" for a server.
         */
        public String getAccountName() {
            return accountName;
        }

        /**
         * What a screen shows for it: the display name, or the account name when none was given.
         */
        public String getLabel() {
            return TextUtils.isEmpty(displayName) ? accountName : displayName;
        }

        /**
         * The server's name in connection messages: its account name ("user@host").
         */
        public String getName() {
            return accountName;
        }
    }
}
