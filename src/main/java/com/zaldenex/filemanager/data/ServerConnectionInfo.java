/*
 * A mutable, serializable holder for one server's connection settings. AccountStore.saveServer
 * copies every field into "k."-prefixed preferences, and getConnectionInfo builds an instance
 * back, giving null, 0 or false for entries never saved. The setters do no checking, so any host,
 * port or charset value passes through unchanged.
 */
package com.zaldenex.filemanager.data;

import java.io.Serializable;

/**
 * What a server connection is made with: address, login and the protocol's options (FTP mode,
 * charset, FTPS; WebDAV https).
 */
public class ServerConnectionInfo implements Serializable {

    /**
     * A fixed serialVersionUID means deserialization does not depend on an identifier computed
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String domain;
    /**
     * Combined with username into the account name "user@host" by AccountStore.saveServer.
     */
    private String host;
    /**
     * No range check is made; a server with no saved port reads back as 0.
     */
    private int port;
    /**
     * When this is null or empty, the account name is just the host, with no "@".
     */
    private String username;
    private String password;
    private String rootPath;
    /**
     * Saved as the account's display name; Account.getLabel shows the account name instead when
     * this is empty.
     */
    private String displayName;
    /**
     * Stored as "k.active_mode" and read back as false when absent; implicitMode works the same
     * way with "k.implicit_mode".
     */
    private boolean activeMode;
    private boolean implicitMode;
    private String charset;
    /**
     * Stored as "k.secure"; a server saved without it reads back as false.
     */
    private boolean secure;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isActiveMode() {
        return activeMode;
    }

    public void setActiveMode(boolean activeMode) {
        this.activeMode = activeMode;
    }

    public boolean isImplicitMode() {
        return implicitMode;
    }

    public void setImplicitMode(boolean implicitMode) {
        this.implicitMode = implicitMode;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * WebDAV only; ServerDialogFragment sets it equal to secure, which the providers read.
     */
    public void setUseHttps(boolean useHttps) {
    }
}
