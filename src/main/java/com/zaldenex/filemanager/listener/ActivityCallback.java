package com.zaldenex.filemanager.listener;

/**
 * Marker for the host activity. Card screens cast their activity to it; it has no members.
 */
public interface ActivityCallback {
}
