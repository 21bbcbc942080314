package usb;

import java.io.File;

import cloud.CloudStorage;

/**
 * Stand-in for a USB mass-storage driver (the drive's file system over USB host mode), which
 * can't be had here: the attached drive's files are those of a folder of this machine, named by
 * the system property "usb.storage.root" (by default "usb" in the temporary folder). It works
 * like the cloud storage stand-in.
 */
public class UsbMassStorage extends CloudStorage {

    public UsbMassStorage() {
        super(new File(System.getProperty("usb.storage.root",
                new File(System.getProperty("java.io.tmpdir"), "usb").getPath())));
    }
}
