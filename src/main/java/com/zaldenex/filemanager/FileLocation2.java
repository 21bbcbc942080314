/*
 * Describes every place the file manager can show, such as storage roots, media libraries, remote
 * shares, cloud drives, tools and analysis views. Each constant fixes its title and icon
 * resources, the fragment that displays it, the provider that lists it, a root path, a lookup key,
 * a parent group, flags and a default sort order name. Static lists group the constants, and the
 * is* predicates test membership in those lists or compare with constants directly. MAINSTORAGE
 * and SDCARD are special: their title, icons, root path and removability are read from the
 * Preferences singleton on each call. Because enum constants are process-wide singletons, the
 * mutable rootPath is state shared by every caller.
 */
package com.zaldenex.filemanager;

import android.content.Context;
import android.os.Environment;

import com.zaldenex.filemanager.file.AccountStore;
import com.zaldenex.filemanager.file.ArchiveViewerProvider;
import com.zaldenex.filemanager.file.BoxProvider;
import com.zaldenex.filemanager.file.CacheProvider;
import com.zaldenex.filemanager.file.DropboxProvider;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.FileItemUtils;
import com.zaldenex.filemanager.file.FileSizeProvider;
import com.zaldenex.filemanager.file.FolderSizeProvider;
import com.zaldenex.filemanager.file.FtpProvider;
import com.zaldenex.filemanager.file.GoogleDriveProvider;
import com.zaldenex.filemanager.file.LibraryProvider;
import com.zaldenex.filemanager.file.LocalFileItem;
import com.zaldenex.filemanager.file.LocalProvider;
import com.zaldenex.filemanager.file.NewFilesProvider;
import com.zaldenex.filemanager.file.OneDriveProvider;
import com.zaldenex.filemanager.file.Provider;
import com.zaldenex.filemanager.file.RecycleBinProvider;
import com.zaldenex.filemanager.file.SftpProvider;
import com.zaldenex.filemanager.file.SmbProvider;
import com.zaldenex.filemanager.file.UsbStorageProvider;
import com.zaldenex.filemanager.file.WebDavProvider;
import com.zaldenex.filemanager.file.YandexProvider;
import com.zaldenex.filemanager.fragment.AnalysisLocation;
import com.zaldenex.filemanager.fragment.AppLocation;
import com.zaldenex.filemanager.fragment.ArchiveFragment;
import com.zaldenex.filemanager.fragment.BoxLocation;
import com.zaldenex.filemanager.fragment.CacheLocation;
import com.zaldenex.filemanager.fragment.DropboxFragment;
import com.zaldenex.filemanager.fragment.FtpFragment;
import com.zaldenex.filemanager.fragment.GoogleDriveFragment;
import com.zaldenex.filemanager.fragment.HomeLocation;
import com.zaldenex.filemanager.fragment.LargeFilesFragment;
import com.zaldenex.filemanager.fragment.LargeFoldersFragment;
import com.zaldenex.filemanager.fragment.LibraryLocation;
import com.zaldenex.filemanager.fragment.NetworkListFragment;
import com.zaldenex.filemanager.fragment.NewFilesLocation;
import com.zaldenex.filemanager.fragment.OneDriveLocation;
import com.zaldenex.filemanager.fragment.PasteFragment;
import com.zaldenex.filemanager.fragment.RecycleBinCardFragment;
import com.zaldenex.filemanager.fragment.RecycleBinListFragment;
import com.zaldenex.filemanager.fragment.RemoteListFragment;
import com.zaldenex.filemanager.fragment.ServerFragment;
import com.zaldenex.filemanager.fragment.SftpFragment;
import com.zaldenex.filemanager.fragment.SmbFragment;
import com.zaldenex.filemanager.fragment.StorageLocation;
import com.zaldenex.filemanager.fragment.ToolFragment;
import com.zaldenex.filemanager.fragment.UsbStorageFragment;
import com.zaldenex.filemanager.fragment.WebDavLocation;
import com.zaldenex.filemanager.fragment.YandexLocation;
import com.zaldenex.filemanager.settings.Preferences;
import com.fenvoLio.fileManagerPro.R;
import com.socialnmobile.commons.reporter.Reporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Constructor arguments run in this order: name, title, small icon, large icon, fragment class,
 * provider class, root path, key, parent, alwaysVisible, sortable, pinned and sort order name.
 */
public enum FileLocation2 {

    HOME("home", R.string.location_home, R.drawable.icon_home, R.drawable.icon_home, HomeLocation.class, null, null, null, null, true, false, false, null),
    
    /**
     * A grouping entry with no fragment, provider or key, so fromKey never returns it; it serves
     * as the parent of the storage roots below.
     */
    LOCAL("local", R.string.location_local, R.drawable.icon_local_storage_s, R.drawable.icon_local_storage, null, null, null, null, null, false,false, false,  null),
    
    /**
     * The root path is null here, and getRootPath fills it from Preferences when a stored path
     * exists; the same holds for SDCARD.
     */
    MAINSTORAGE("main", R.string.location_mainstorage, R.drawable.icon_main_storage_s, R.drawable.icon_main_storage, StorageLocation.class, LocalProvider.class, null, "local", LOCAL, false, true , true, "NameUp"),
    
    SDCARD("sdcard", R.string.location_sdcard, R.drawable.icon_sd_s, R.drawable.icon_sd, StorageLocation.class, LocalProvider.class, null, "local", LOCAL, false, true, true,  "NameUp"),
    
    /**
     * The Downloads path is computed once, while the enum class initializes, and is not recomputed
     * later.
     */
    DOWNLOAD("download", R.string.location_download, R.drawable.icon_folder_download_s, R.drawable.icon_folder_download, StorageLocation.class, LocalProvider.class, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "local", LOCAL, false, true, false,  "DateDown"),
    
    /**
     * Its key "local" is shared with many other constants, and fromKey resolves that key to this
     * one.
     */
    SYSTEM("system", R.string.location_system, R.drawable.icon_system_s, R.drawable.icon_system, StorageLocation.class, LocalProvider.class, "/", "local", LOCAL, false, true, false, "NameUp"),
    
    /**
     * USBMOUNT and USBVOLUME share a title and icons and start with a null root, which only
     * setRootPath can give them.
     */
    USBMOUNT("usbmount", R.string.location_usbstorage, R.drawable.icon_usb_storage_s, R.drawable.icon_usb_storage, StorageLocation.class, LocalProvider.class, null, "local", LOCAL, false, true, false,  "NameUp"),
    USBVOLUME("usbvolume", R.string.location_usbstorage, R.drawable.icon_usb_storage_s, R.drawable.icon_usb_storage, StorageLocation.class, LocalProvider.class, null, "local", LOCAL, false, true, false,  "NameUp"),
    
    LIBRARY("library", R.string.location_library, R.drawable.icon_library_s, R.drawable.icon_library, null, null, null, null, null, false, false, false, null),
    IMAGE("image", R.string.location_images, R.drawable.icon_folder_image_s, R.drawable.icon_folder_image, LibraryLocation.class, LibraryProvider.class, "/", "image", LIBRARY, false,  true, false, "DateDown"),
    AUDIO("audio", R.string.location_music, R.drawable.icon_folder_music_s, R.drawable.icon_folder_music, LibraryLocation.class, LibraryProvider.class, "/", "audio", LIBRARY, false, true, false,  "DateDown"),
    VIDEO("video", R.string.location_video, R.drawable.icon_folder_video_s, R.drawable.icon_folder_video, LibraryLocation.class, LibraryProvider.class, "/", "video", LIBRARY, false,  true, false, "DateDown"),
    /**
     * DOCUMENT and ARCHIVE use key "local" rather than their own key, so fromKey("local") yields
     * SYSTEM, not these.
     */
    DOCUMENT("document", R.string.location_document, R.drawable.icon_folder_document_s, R.drawable.icon_folder_document, LibraryLocation.class, LibraryProvider.class, "/", "local", LIBRARY, false, true, false, "DateDown"),
    ARCHIVE("archive", R.string.location_archive, R.drawable.icon_folder_archive_s, R.drawable.icon_folder_archive, LibraryLocation.class, LibraryProvider.class, "/", "local", LIBRARY, false, true, false, "DateDown"),

    FAVORITE("favorite", R.string.location_favorite, R.drawable.icon_folder_favorite_s, R.drawable.icon_folder_favorite, null, null, null, null, null, false, false, false,  "NameUp"),
    /**
     * Has no parent but is alwaysVisible, and it is the only entry that sorts by "TypeUp".
     */
    NEW_FILES("new_files", R.string.location_new_files, R.drawable.icon_folder_recent_s, R.drawable.icon_folder_recent, NewFilesLocation.class, NewFilesProvider.class, "/", "new_files", null, true, false, false,  "TypeUp"),

    REMOTE("remote", R.string.location_remote, R.drawable.icon_folder_network_s, R.drawable.icon_folder_network, RemoteListFragment.class, null, null, null, null, false, false, false,  null),
    /**
     * The names of FTP, SFTP and SMB are upper case while their keys are lower case, so fromName
     * needs "FTP" but fromKey takes "ftp".
     */
    FTP("FTP", R.string.location_ftp, R.drawable.icon_folder_ftp_s, R.drawable.icon_folder_ftp, FtpFragment.class, FtpProvider.class, "/", "ftp", REMOTE, true, true, false,  "NameUp"),
    SFTP("SFTP", R.string.location_sftp, R.drawable.icon_folder_sftp_s, R.drawable.icon_folder_sftp, SftpFragment.class, SftpProvider.class, "/", "sftp", REMOTE, true, true, false,  "NameUp"),
    SMB("SMB", R.string.location_lan, R.drawable.icon_folder_lan_s, R.drawable.icon_folder_lan, SmbFragment.class, SmbProvider.class, "/", "smb", REMOTE, true, true, false,  "NameUp"),
    WEBDAV("webdav", R.string.location_webdav, R.drawable.icon_folder_webdav_s, R.drawable.icon_folder_webdav, WebDavLocation.class, WebDavProvider.class, "/", "webdav", REMOTE, true, true, false,  "NameUp"),

    CLOUD("cloud", R.string.location_cloud, R.drawable.icon_folder_cloud_s, R.drawable.icon_folder_cloud, NetworkListFragment.class, null, null, null, null, false, false, false,  null),
    DROPBOX("dropbox", R.string.location_dropbox, R.drawable.dropbox_icon, R.drawable.dropbox_icon, DropboxFragment.class, DropboxProvider.class, "/", "dropbox", CLOUD, true, true, false,  "NameUp"),
    GOOGLEDRIVE("googledrive", R.string.location_googledrive, R.drawable.drive_icon, R.drawable.drive_icon, GoogleDriveFragment.class, GoogleDriveProvider.class, "/", "googledrive", CLOUD, true, true, false,  "NameUp"),
    ONEDRIVE("onedrive", R.string.location_onedrive, R.drawable.onedrive_icon, R.drawable.onedrive_icon, OneDriveLocation.class, OneDriveProvider.class, "/", "onedrive", CLOUD, true, true, false,  "NameUp"),
    /**
     * Name "yandexdisk" and key "yandex" differ, so each lookup needs its own string.
     */
    YANDEX("yandexdisk", R.string.location_yandex, R.drawable.yandex_icon, R.drawable.yandex_icon, YandexLocation.class, YandexProvider.class, "/", "yandex", CLOUD, true, true, false,  "NameUp"),
    BOX("box", R.string.location_box, R.drawable.box_icon, R.drawable.box_icon, BoxLocation.class, BoxProvider.class, "/", "box", CLOUD, true, true, false,  "NameUp"),

    /**
     * Has a key but no provider class, so account and provider lookups get null for it.
     */
    APP("app", R.string.location_app, R.drawable.icon_folder_apps_s, R.drawable.icon_folder_apps, AppLocation.class, null, null, "apps", null, false,  true, false, "NameUp"),
    
    TOOL("tools", R.string.location_tool, R.drawable.icon_folder_tool_s, R.drawable.icon_folder_tool, ToolFragment.class, null, null, null, null, false, false, false,  null),
    SERVER("server", R.string.location_server, R.drawable.icon_server_s, R.drawable.icon_server, ServerFragment.class, null, null, null, TOOL, false, false, false,  null ),

    ARCHIVE_VIEWER("archiveviewer", R.string.location_archive_viewer, R.drawable.icon_file_archive_s, R.drawable.icon_file_archive, ArchiveFragment.class, ArchiveViewerProvider.class, "/", "archiveviewer", null, false , false , false, "NameUp"),

    ADD_REMOTE("add_remote", R.string.menu_add_remote, R.drawable.ic_input_add, R.drawable.ic_input_add, null, null, null, null, null, false, false, false,  null),

    ADD_CLOUD("add_cloud", R.string.menu_add_cloud, R.drawable.ic_input_add, R.drawable.ic_input_add, null, null, null, null, null,  false, false, false,  null),

    DEBUG("debug", R.string.debug, R.drawable.icon_debug, R.drawable.icon_debug, null, null, null, null, null, false, false, false,  null),

    /**
     * Separate from USBMOUNT and USBVOLUME: it has its own fragment, provider and key "usb", and
     * no parent.
     */
    USBSTORAGE("usb", R.string.location_usbstorage, R.drawable.icon_usb_storage_s, R.drawable.icon_usb_storage, UsbStorageFragment.class , UsbStorageProvider.class, "/", "usb", null, false,  true, false, "NameUp"),

    STORAGE_ANALYSIS("storage_analysis", R.string.location_analysis, R.drawable.icon_analysis_s, R.drawable.icon_analysis, AnalysisLocation.class, null, null, null, null,  false, false, false,  null),

    /**
     * The three analysis views pass 0 as their small icon and have STORAGE_ANALYSIS as parent,
     * which is what isStorageAnalysis tests.
     */
    LARGE_FILES("large_files", R.string.large_files, 0, R.drawable.icon_analysis_s, LargeFilesFragment.class, FileSizeProvider.class, "/", "local", STORAGE_ANALYSIS, false,  false, false, "SizeDown"),

    LARGE_FOLDERS("large_folders", R.string.large_folders, 0, R.drawable.icon_analysis_s, LargeFoldersFragment.class, FolderSizeProvider.class, "/", "local", STORAGE_ANALYSIS, false,  false, false, "SizeDown"),
    
    APP_CACHES("app_cache", R.string.app_caches, 0, R.drawable.icon_analysis_s, CacheLocation.class, CacheProvider.class, "/", "local", STORAGE_ANALYSIS, false,  false, false, "SizeDown"),

    RECYCLE_BIN("recycle_bin", R.string.recycle_bin, 0 , R.drawable.icon_recycle_bin_s, RecycleBinListFragment.class, RecycleBinProvider.class, "/", "recyclebin", null, false,  false, false, "DateDown"),
    /**
     * Its name is the string "reycle_bin_card" exactly as written, so fromName must receive that
     * spelling.
     */
    RECYCLE_BIN_CARD("reycle_bin_card", R.string.recycle_bin, R.drawable.icon_recycle_bin_s , R.drawable.icon_recycle_bin, RecycleBinCardFragment.class, null, null, null, null, false,  false, false, null),

    /**
     * A sentinel with an empty name, zero resources and a null key; fromKey skips it, while
     * fromName("") returns it.
     */
    LAST("", 0, 0, 0, null, null, null, null, null, false,  false, false, null);
    
    private final String name;
    private final int titleResId;
    private final int smallIconResId;
    private final int iconResId;

    /**
     * Not final: setRootPath and getRootPath both overwrite it, and the value is seen by every
     * user of the constant.
     */
    private String rootPath;
    /**
     * A null parent marks a top-level entry, for example HOME, LOCAL, REMOTE and CLOUD.
     */
    private FileLocation2 parent;
    private boolean alwaysVisible;

    private boolean sortable;
    
    private String key;
    private String sortOrder;
    
    private Class<? extends PasteFragment> fragmentClass;

    /**
     * Names the provider class; getAccountClass hands it out as is.
     */
    private Class<? extends Provider> accountClass;  // nullable

    private boolean pinned;

    /**
     * Fixed-size lists from Arrays.asList: add or remove throws UnsupportedOperationException.
     * This one holds the four network shares and five cloud drives.
     */
    static final List<FileLocation2> remoteLocations = Arrays.asList(
            FTP, SFTP, SMB, WEBDAV,
            DROPBOX, GOOGLEDRIVE, ONEDRIVE, BOX, YANDEX);

    /**
     * The four non-cloud remote locations, a subset of remoteLocations.
     */
    static final List<FileLocation2> networkShares = Arrays.asList(
            FileLocation2.FTP, FileLocation2.SFTP, FileLocation2.SMB, FileLocation2.WEBDAV);

    static final List<FileLocation2> storageRoots = Arrays.asList(
            MAINSTORAGE, SDCARD, DOWNLOAD, SYSTEM, USBMOUNT, USBVOLUME);

    static final List<FileLocation2> libraryLocations = Arrays.asList(
            IMAGE, VIDEO, AUDIO, DOCUMENT, ARCHIVE);

    /**
     * Unlike storageRoots, it includes NEW_FILES and the five libraries but leaves out SYSTEM and
     * both USB entries.
     */
    static final List<FileLocation2> storageFolders = Arrays.asList(
            MAINSTORAGE, SDCARD, DOWNLOAD, NEW_FILES,
            IMAGE, VIDEO, AUDIO, DOCUMENT, ARCHIVE);
    
    /**
     * Returned as is by getSpecialLocations, so any caller sees this same list.
     */
    static final List<FileLocation2> specialLocations = Arrays.asList(
            REMOTE, CLOUD, STORAGE_ANALYSIS, LARGE_FILES, LARGE_FOLDERS, APP_CACHES, RECYCLE_BIN_CARD, RECYCLE_BIN);

    public static boolean isMainOrSdCard(FileLocation2 location) {
        if (location == SDCARD || location == MAINSTORAGE) {
            return true;
        }
        return false;
    }

    /**
     * True only for LARGE_FILES, LARGE_FOLDERS and APP_CACHES; STORAGE_ANALYSIS itself has a null
     * parent and yields false. A null argument throws NullPointerException.
     */
    public static boolean isStorageAnalysis(FileLocation2 location) {
        return location.getParent() == STORAGE_ANALYSIS ;
    }

    /**
     * List.contains accepts null, so a null location gives false here and in the other list-based
     * predicates.
     */
    public static boolean isRemoteLocation(FileLocation2 location) {
        if (remoteLocations.contains(location)) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkShare(FileLocation2 location) {
        if (networkShares.contains(location)) {
            return true;
        }
        return false;
    }

    public static boolean isStorageRoot(FileLocation2 location) {
        if (storageRoots.contains(location)) {
            return true;
        }
        return false;
    }

    public static boolean isLibrary(FileLocation2 location) {
        if (libraryLocations.contains(location)) {
            return true;
        }
        return false;
    }

    public static boolean isStorageFolder(FileLocation2 location) {
        if (storageFolders.contains(location)) {
            return true;
        }
        return false;
    }

    public static List<FileLocation2> getLibraryLocations() {
        return libraryLocations;
    }

    public static List<FileLocation2> getSpecialLocations() {
        return specialLocations;
    }


    /**
     * Built lazily by fromKey and never rebuilt once it exists.
     */
    static HashMap<String, FileLocation2> keyIndex = null;

    // Indexes every location by its key and by its "dir_" key; "local" always resolves to SYSTEM.
    public synchronized static FileLocation2 fromKey(String key) {
        // The synchronized method makes concurrent first calls build the map only once.
        if (keyIndex == null) {
            keyIndex = new HashMap<String, FileLocation2>();
            for (final FileLocation2 location : values()) {
                if (location.getKey() != null) {
                    keyIndex.put(location.getKey(), location);
                    // For IMAGE this stores both "image" and "dir_image".
                    keyIndex.put(location.getDirKey(), location);
                }
            }
            // Many constants share "local", and the loop keeps the last one it puts, APP_CACHES;
            // this line overwrites that entry with SYSTEM.
            keyIndex.put("local", SYSTEM);
            // "dir_local" would likewise be left on APP_CACHES without this override.
            keyIndex.put(SYSTEM.getDirKey(), SYSTEM);
        }
        // A null or unknown key gives null, because no null key is ever stored.
        return keyIndex.get(key);
    }

    /**
     * Covers the storage roots, the five libraries, NEW_FILES, the three analysis views and
     * RECYCLE_BIN; HOME, USBSTORAGE and ARCHIVE_VIEWER give false.
     */
    public static boolean isLocalFileLocation(FileLocation2 location) {
        if ( isStorageRoot(location) ||  isLibrary(location) || location == NEW_FILES
                || location == LARGE_FILES || location == LARGE_FOLDERS || location == RECYCLE_BIN || location == APP_CACHES  ) {
            return true;
        }
        return false;
    }

    /**
     * Only LocalFileItem instances are passed on to FileItemUtils.isSpecialItem; every other node
     * gives false.
     */
    public static boolean isSpecialLocalItem(FileItem node) {
        if (!(node instanceof LocalFileItem)) {
            return false;
        }
        return FileItemUtils.isSpecialItem(node);
    }

    /**
     * DOCUMENT and ARCHIVE are libraries but not media, so they give false here.
     */
    public static boolean isMediaLibrary(FileLocation2 location) {
        return location == IMAGE || location == VIDEO || location == AUDIO;
    }

    /**
     * Scans values() in declaration order and compares with equals, which is case-sensitive: "FTP"
     * finds FTP while "ftp" gives null. A null argument also gives null.
     */
    public static FileLocation2 fromName(String locationName) {
        for (FileLocation2 loc : FileLocation2.values()) {
            if (loc.getName().equals(locationName)) {
                return loc;
            }
        }
        return null;
    }

    /**
     * When AccountStore returns a store for the location, the account at the given position
     * supplies the name; otherwise the title comes from getTitleResId, so SDCARD gets its
     * removable-dependent title.
     */
    public static String getDisplayName(Context context, FileLocation2 location, int position) {
        AccountStore provider = AccountStore.forLocation(context, location) ;
        if (provider != null) {
            return provider.getAccount(position).getDisplayName();
        } else {
            return context.getString(location.getTitleResId());
        }
    }
    
    /**
     * Only the five cloud drives read an account name, through their provider's static account
     * list; every other location, FTP included, gives null.
     */
    public static String getAccountName(Context context, FileLocation2 location, int position) {
        String accountName = null;
        if (location == DROPBOX) {
            accountName = DropboxProvider.getAccounts(context).getAccount(position).getAccountName();
        } else if (location == GOOGLEDRIVE) {
            accountName = GoogleDriveProvider.getAccounts(context).getAccount(position).getAccountName();
        } else if (location == ONEDRIVE) {
            accountName = OneDriveProvider.getAccounts(context).getAccount(position).getAccountName();
        } else if (location == YANDEX) {
            accountName = YandexProvider.getAccounts(context).getAccount(position).getAccountName();
        } else if (location == BOX) {
            accountName = BoxProvider.getAccounts(context).getAccount(position).getAccountName();
        }
        return accountName;
    }

    /**
     * Visible when the location's alwaysVisible flag is set, or when a special item appears in one
     * of the five library locations.
     */
    public static boolean isVisible(FileLocation2 location, FileItem node) {
        if (location.isAlwaysVisible()) {
            return true;
        }
        if (FileItemUtils.isSpecialItem(node) && isLibrary(location)) {
            return true;
        }
        return false;
    }

    /**
     * True for eight of the nine remote locations; ONEDRIVE and all non-remote locations give
     * false.
     */
    public static boolean isRemoteExceptOneDrive(FileLocation2 location) {
        if (!isRemoteLocation(location)) {
            return false;
        } else {
            if (location == ONEDRIVE) {
                return false;
            } else {
                return true;
            }
        }
    }

    FileLocation2(String name, int titleResId, int smallIconResId, int iconResId ,
                  Class<? extends PasteFragment> fragmentClass, Class<? extends Provider> accountClass,
                  String rootPath, String key, FileLocation2 parent, boolean alwaysVisible, boolean sortable, boolean pinned, String sortOrder) {

        this.name = name;
        this.titleResId = titleResId;
        this.smallIconResId = smallIconResId;
        this.iconResId = iconResId;
        this.rootPath = rootPath;
        this.parent = parent;
        this.alwaysVisible = alwaysVisible;
        this.sortable = sortable;
        this.key = key;
        this.sortOrder = sortOrder;
        this.fragmentClass = fragmentClass;
        this.accountClass = accountClass;
        this.pinned = pinned;
    }

    public String getName() {
        return name;
    }

    /**
     * Only SDCARD changes its title: if Preferences says it is not removable, it shows the
     * internal storage title.
     */
    public int getTitleResId() {
        if (this == SDCARD) {
            if (isRemovable()) {
                return R.string.location_sdcard;
            } else {
                return R.string.location_internal_storage;
            }
        } else {
            return titleResId;
        }
    }

    /**
     * MAINSTORAGE switches to the SD icon when removable. SDCARD picks from four cases: removable
     * and mounted gives its own icon, removable and unmounted gives icon_sd_no_s, and
     * non-removable gives a main storage icon, marked "no" when unmounted.
     */
    public int getSmallIconResId() {
        if (this == MAINSTORAGE) {
            if (isRemovable()) {
                return R.drawable.icon_sd_s;
            } else {
                return R.drawable.icon_main_storage_s;
            }
        } else if (this == SDCARD) {
            if (isRemovable()) {
                if (Preferences.getInstance().isSdCardMounted()) {
                    return smallIconResId;
                } else {
                    return R.drawable.icon_sd_no_s;
                }
            } else {
                if (!Preferences.getInstance().isSdCardMounted()) {
                    return R.drawable.icon_main_storage_no_s;
                } else {
                    return R.drawable.icon_main_storage_s;
                }
            }
        } else {
            return smallIconResId;
        }
    }

    /**
     * Applies the same four-way choice as getSmallIconResId, using the large icon resources.
     */
    public int getIconResId() {
        if (this == MAINSTORAGE) {
            if (isRemovable()) {
                return R.drawable.icon_sd;
            } else {
                return R.drawable.icon_main_storage;
            }
        } else if (this == SDCARD) {
            if (isRemovable()) {
                if (Preferences.getInstance().isSdCardMounted()) {
                    return iconResId;
                } else {
                    return R.drawable.icon_sd_no;
                }
            } else {
                if (!Preferences.getInstance().isSdCardMounted()) {
                    return R.drawable.icon_main_storage_no;
                } else {
                    return R.drawable.icon_main_storage;
                }
            }
        } else {
            return iconResId;
        }
    }

    public Class<? extends PasteFragment> getFragmentClass() {
        return fragmentClass;
    }

    public Class<? extends Provider> getAccountClass() {
        return accountClass;
    }

    /**
     * For SDCARD, a change between two non-null, different paths is reported as an event; a new
     * path containing "usb" in any case gets its own event name. The assignment always happens,
     * even for null.
     */
    public void setRootPath(String mountedPath) {
        if (SDCARD == this) {
            if (mountedPath != null && rootPath != null && !mountedPath.equals(rootPath)) {
                if (mountedPath.toLowerCase().contains("usb")) {
                    Reporter.getInstance().newEvent("!!SDCARD ROOT CHANGE USB?!?").detail("old:" + rootPath + ", new:" + mountedPath).send();
                } else {
                    Reporter.getInstance().newEvent("SDCARD ROOT CHANGE").detail("old:" + rootPath + ", new:" + mountedPath).send();
                }
            }

        }

        this.rootPath = mountedPath;
    }
    
    /**
     * For MAINSTORAGE and SDCARD, a non-null path from Preferences replaces rootPath and is kept
     * there, so it overrides earlier setRootPath calls. If the preference later returns null, the
     * last cached value is returned.
     */
    public String getRootPath() {
        if (MAINSTORAGE == this) {
            String path = Preferences.getInstance().getMainStoragePath();
            if (path != null) {
                rootPath = path;
            }
        } else if (SDCARD == this) {
            String path = Preferences.getInstance().getSdCardPath();
            if (path != null) {
                rootPath = path;
            }
        }
        return rootPath;
    }

    public FileLocation2 getParent() {
        return parent;
    }

    public String getKey() {
        return key;
    }

    /**
     * String concatenation turns a null key into "dir_null"; fromKey calls this only for non-null
     * keys.
     */
    public String getDirKey() {
        return "dir_" + key;
    }

    public boolean isSortable() {
        return sortable;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * Returns the name rather than the constant name, so for example YANDEX prints as
     * "yandexdisk"; use fromName, not valueOf, to turn the name back into a constant.
     */
    @Override
    public String toString() {
        return name;
    }
    
    private boolean isAlwaysVisible() {
        return alwaysVisible;
    }
    
    /**
     * Only MAINSTORAGE and SDCARD consult Preferences; every other location, the USB ones
     * included, gives false.
     */
    public boolean isRemovable() {
        if (this == MAINSTORAGE) {
            return Preferences.getInstance().isMainStorageRemovable();
        } else if (this == SDCARD) {
            return  Preferences.getInstance().isSdCardRemovable();
        }
        return false;
    }
    
    public boolean isDropbox() {
        return (this == DROPBOX) ? true : false;
    }
}
