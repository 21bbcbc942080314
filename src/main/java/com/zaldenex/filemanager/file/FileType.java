package com.zaldenex.filemanager.file;

/**
 * The kind a file is opened as ("Open as" dialog).
 */
public enum FileType {
    TEXT, IMAGE, AUDIO, VIDEO, OTHER
}
