/*
 * A single callback method whose requestID ties the status and the response to the request that
 * produced them.
 */
package com.solrenix.http;

/**
 * Receives the result of one request made through HTTP, once, under the ID that call returned.
 */
public interface HttpCallback {
    void onResponse(long requestID, int status, HttpResponse response);
}
