/*
 * Callback interface that hands a finished action's result back as one string.
 */
package com.galmefen.docnet.interfaces;

public interface ActionTaskListener {
    void onActionCompleted(String actionResult);
}
