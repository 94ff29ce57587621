/*
 * Builds a new Apache HttpClient for each call, with 30-second limits on connecting and on waiting
 * for data; callers share no connections.
 */
package com.galmefen.docnet.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A new HTTP client for each request, with connect and read time-outs.
 */
public class HttpUtils {
    /**
     * 30000 ms, that is 30 seconds, used for both limits.
     */
    private static final int TIMEOUT_MS = 30000;

    public static HttpClient getNewHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        // The socket time-out bounds each wait for incoming data, not the whole request.
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return new DefaultHttpClient(params);
    }
}
