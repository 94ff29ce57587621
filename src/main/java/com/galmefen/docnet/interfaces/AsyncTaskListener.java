package com.galmefen.docnet.interfaces;

/**
 * Callback for a finished background task, given a status code and a message.
 */
public interface AsyncTaskListener {
    void onTaskCompleted(int status, String message);
}
