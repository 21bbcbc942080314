package com.zaldenex.filemanager.exception;

/**
 * An archive could not be opened or handled (unsupported format, unreadable entry).
 */
public class ArchiveException extends Exception {

    public ArchiveException(String message) {
        super(message);
    }
}
