/*
 * Callback interface whose single method receives a byte array when a task completes.
 */
package com.galmefen.docnet.interfaces;

public interface AttachmentAsyncTaskListener {
    void onTaskCompleted(byte[] results);
}
