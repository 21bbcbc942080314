package com.zaldenex.filemanager.fragment;

/**
 * A Box account saved by the user. The location and its key come from the arguments;
 * FileListFragment does the listing.
 */
public class BoxLocation extends FileListFragment {
}
