package com.zaldenex.filemanager.fragment;

/**
 * A media library (images, video, music, documents, archives) gathered from main storage. The
 * location and its key come from the arguments; FileListFragment does the listing.
 */
public class LibraryLocation extends FileListFragment {
}
