// Part of the signing library replacement (stubs/lib; see README): the library itself is not served.
// The library's native glue has nothing to bind to here: the replacement signs in Java.
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserLibraryUtils {
    private String currentDirectory;

    public boolean SetCurrentDirectory(String directory) {
        currentDirectory = directory;
        return true;
    }

    /**
     * No USB key media is supported by the replacement.
     */
    public boolean SetUSBDevice(int fileDescriptor, byte[] descriptors) {
        return false;
    }
}
