package com.zaldenex.filemanager.fragment;

/**
 * The files of main storage that changed lately. The location and its key come from the arguments;
 * FileListFragment does the listing.
 */
public class NewFilesLocation extends FileListFragment {
}
