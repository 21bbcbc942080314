package com.zaldenex.filemanager;

import java.nio.file.spi.FileSystemProvider;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Loads the installed file-system providers once, outside Robolectric's sandbox, before any test:
 * sshd-sftp's provider can't be built from inside it, where Robolectric first copies its fonts.
 */
public class FileSystemProviders extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        FileSystemProvider.installedProviders();
    }
}
