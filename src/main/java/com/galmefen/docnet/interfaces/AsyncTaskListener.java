package com.galmefen.docnet.interfaces;

/**
 * Callback for a finished background request, given the context number it was started with and
 * the server's answer, which is empty when the request failed.
 */
public interface AsyncTaskListener {
    void onTaskCompleted(int context, String results);
}
