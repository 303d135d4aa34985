/*
 * Plain holder with public mutable fields and no constructor; whatever fills it sets each field
 * directly.
 */
package com.solrenix.http;

import java.util.HashMap;

/**
 * What native code returned for a request: response headers, body, the address that answered
 * and the time spent on the network.
 */
public class HttpResponse {
    public HashMap<String, String> headers;
    public byte[] data;
    public String originIP;
    public long networkTime;
}
