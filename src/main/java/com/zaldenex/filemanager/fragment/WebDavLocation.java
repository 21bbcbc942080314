package com.zaldenex.filemanager.fragment;

/**
 * A WebDAV server saved by the user. The location and its key come from the arguments;
 * FileListFragment does the listing.
 */
public class WebDavLocation extends FileListFragment {
}
