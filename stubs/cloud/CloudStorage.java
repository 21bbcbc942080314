package cloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the storage of the cloud services (Dropbox, Google Drive, OneDrive, Yandex.Disk,
 * Box), which can't be reached here. It keeps one account's files in a folder of this machine,
 * ROOT/service/account, and works on them for real. ROOT is the system property
 * "cloud.storage.root", by default "clouds" in the temporary folder. Paths start at "/".
 */
public class CloudStorage {

    private final File home;

    public CloudStorage(String service, String account) {
        this(new File(new File(System.getProperty("cloud.storage.root",
                new File(System.getProperty("java.io.tmpdir"), "clouds").getPath()), service), account));
    }

    /**
     * A storage whose files are those of the folder home.
     */
    protected CloudStorage(File home) {
        this.home = home;
    }

    private File file(String path) {
        return new File(home, path);
    }

    /**
     * The files and folders in the folder at path; an IOException when there is no such folder.
     */
    public File[] list(String path) throws IOException {
        File[] files = file(path).listFiles();
        if (files == null) {
            throw new IOException("No folder " + path);
        }
        return files;
    }

    public InputStream download(String path) throws IOException {
        return new FileInputStream(file(path));
    }

    public OutputStream upload(String path) throws IOException {
        return new FileOutputStream(file(path));
    }

    public void move(String from, String to) throws IOException {
        if (file(to).exists() || !file(from).renameTo(file(to))) {
            throw new IOException("Can't move " + from);
        }
    }

    /**
     * Deletes a file or an empty folder.
     */
    public void delete(String path) throws IOException {
        if (!file(path).delete()) {
            throw new IOException("Can't delete " + path);
        }
    }

    /**
     * Makes the folder at path, and the account's own folder when it has none yet.
     */
    public void createFolder(String path) throws IOException {
        if (!file(path).mkdirs() && !file(path).isDirectory()) {
            throw new IOException("Can't make " + path);
        }
    }
}
