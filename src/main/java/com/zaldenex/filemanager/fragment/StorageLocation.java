package com.zaldenex.filemanager.fragment;

/**
 * Local storage: main storage, SD card, downloads, the system root and USB mounts. The location
 * and its key come from the arguments; FileListFragment does the listing.
 */
public class StorageLocation extends FileListFragment {
}
