/*
 * Mutable outcome of one request, filled in by RequestExecuteTask's senders and read in
 * onPostExecute.
 */
package com.galmefen.docnet.services;

public class RequestExecuteTaskResult {
    public String jsonResult = "";
    public Exception errorResult = null;
    public boolean needLogout = false;
}
