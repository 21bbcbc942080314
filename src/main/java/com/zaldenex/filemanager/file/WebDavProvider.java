/*
 * Reaches a WebDAV server with separate HTTP requests and no lasting connection: the only state is
 * the OkHttp client, which connect() creates and checks by listing the root, and close() drops.
 * Every request goes through send(), which builds the URL from the connection fields, adds basic
 * authentication and turns a non-success status into an IOException. list() reads the PROPFIND
 * answer as a stream of XML events, gathering one entry's fields between its response tags.
 * Uploads are written to a cache file and sent as one PUT when the stream is closed.
 */
package com.zaldenex.filemanager.file;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.data.ServerConnectionInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The files of a WebDAV server (key: its saved key in the WEBDAV AccountStore), over HTTP or
 * HTTPS with OkHttp and basic authentication: PROPFIND lists a folder (its multistatus read with
 * the framework's XML parser); GET, PUT, MOVE, DELETE and MKCOL do the rest.
 */
public class WebDavProvider extends RemoteProvider {

    private OkHttpClient client;

    public WebDavProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    @Override
    protected boolean isConnected() {
        // There is no session to lose: the provider counts as connected once it has a client, and
        // a refused login only shows as a failing request.
        return client != null;
    }

    /**
     * Lists the root, which checks the server and the login.
     */
    @Override
    protected void connect() throws IOException {
        // The client is set before the listing because list() sends through it.
        client = new OkHttpClient();
        try {
            list(getRootPath());
        } catch (IOException e) {
            // Clearing it keeps isConnected() false, so the next load() checks the server again.
            client = null;
            throw e;
        }
    }

    private String url(String path) {
        ServerConnectionInfo info = getConnectionInfo();
        // Without a port the scheme's default applies. Uri.encode keeps slashes but escapes other
        // characters, so "/My Docs/a b" becomes "/My%20Docs/a%20b".
        return (info.isSecure() ? "https://" : "http://") + info.getHost()
                + (info.getPort() > 0 ? ":" + info.getPort() : "") + Uri.encode(path, "/");
    }

    /**
     * Sends a request for path; an IOException unless the server answers with success.
     */
    private Response send(String method, String path, RequestBody body, String destination) throws IOException {
        ServerConnectionInfo info = getConnectionInfo();
        Request.Builder request = new Request.Builder().url(url(path)).method(method, body)
                .header("Authorization", Credentials.basic(info.getUsername(), info.getPassword()));
        if (method.equals("PROPFIND")) {
            // Depth 1 asks for the folder and its direct children only, not the whole tree below
            // it.
            request.header("Depth", "1");
        }
        if (destination != null) {
            // Overwrite F makes a MOVE fail when something already has the new name, instead of
            // replacing it.
            request.header("Destination", url(destination)).header("Overwrite", "F");
        }
        Response response = client.newCall(request.build()).execute();
        if (!response.isSuccessful()) {
            // A failed response is closed here; a successful one is returned open and the caller
            // must close it.
            response.close();
            // The message is the status and the path, as "404 /docs/a.txt".
            throw new IOException(response.code() + " " + path);
        }
        return response;
    }

    @Override
    protected List<FileItem> list(String path) throws IOException {
        // The server lists the folder itself among its entries; its path without a trailing slash
        // is kept to drop that entry below.
        String folder = NodeUtils.stripTrailingSlash(path);
        // A new formatter per listing, in the form of HTTP dates as sent in getlastmodified, with
        // English day and month names.
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        List<FileItem> items = new ArrayList<>();
        try (Response response = send("PROPFIND", path, null, null)) {
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing makes getName() return local names, so "D:href" and "d:href"
            // both match "href".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(response.body().byteStream(), null);
            String href = null;
            boolean directory = false;
            long size = 0;
            long time = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName() is null for text and document events; each test checks the event type
                // first, so tag is only compared on tags.
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG && tag.equals("response")) {
                    // Each response starts from a file with size and time 0, which stay when the
                    // server sends no getcontentlength or getlastmodified, as for most folders.
                    directory = false;
                    size = 0;
                    time = 0;
                } else if (event == XmlPullParser.START_TAG && tag.equals("collection")) {
                    directory = true;
                } else if (event == XmlPullParser.START_TAG && tag.equals("href")) {
                    // Only the decoded path of the href is kept, with a trailing slash removed
                    // unless it is the whole path: "/dav/docs/" gives "/dav/docs" and "/" stays
                    // "/".
                    href = Uri.parse(parser.nextText()).getPath().replaceAll("(.)/$", "$1");
                } else if (event == XmlPullParser.START_TAG && tag.equals("getcontentlength")) {
                    size = Long.parseLong(parser.nextText().trim());
                } else if (event == XmlPullParser.START_TAG && tag.equals("getlastmodified")) {
                    time = httpDate.parse(parser.nextText()).getTime();
                } else if (event == XmlPullParser.END_TAG && tag.equals("response") && !folder.equals(href)) {
                    items.add(new RemoteFileItem(this, href, directory, size, time));
                }
            }
        } catch (XmlPullParserException | ParseException | RuntimeException e) {
            // Malformed XML, an unparsable date or a bad length fails the whole listing.
            throw new IOException(e.getMessage(), e);
        }
        return items;
    }

    @Override
    public synchronized InputStream openRead(String path) throws IOException {
        load();
        // The response stays open until the caller closes the returned stream.
        return send("GET", path, null, null).body().byteStream();
    }

    /**
     * The bytes go to a file in the app's cache, which is sent with PUT on close.
     */
    @Override
    public synchronized OutputStream openWrite(final String path) throws IOException {
        load();
        // The whole upload is kept in a temporary file in the app's cache, so PUT can send it as
        // one body of known length.
        final File upload = File.createTempFile("upload", null, getContext().getCacheDir());
        return new FileOutputStream(upload) {
            @Override
            public void close() throws IOException {
                // The file is closed first so all bytes are written before PUT reads it; the
                // finally deletes it whether or not PUT succeeds.
                super.close();
                try {
                    send("PUT", path, RequestBody.create(upload, (MediaType) null), null).close();
                } finally {
                    upload.delete();
                }
            }
        };
    }

    @Override
    public synchronized void rename(String path, String newName) throws IOException {
        load();
        // The destination is newName in path's parent folder, so MOVE keeps the entry in its
        // folder.
        send("MOVE", path, null, child(NodeUtils.getParentPath(path), newName)).close();
    }

    @Override
    public synchronized void delete(String path) throws IOException {
        load();
        send("DELETE", path, null, null).close();
    }

    @Override
    public synchronized void makeFolder(String path) throws IOException {
        load();
        send("MKCOL", path, null, null).close();
    }

    @Override
    public synchronized void close() {
        // Dropping the client is all closing does; the next load() creates another and lists the
        // root again.
        client = null;
    }
}
