package com.zaldenex.filemanager.fragment;

/**
 * A OneDrive account saved by the user. The location and its key come from the arguments;
 * FileListFragment does the listing.
 */
public class OneDriveLocation extends FileListFragment {
}
