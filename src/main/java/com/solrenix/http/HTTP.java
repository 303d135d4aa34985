/*
 * Issues GET, POST and PUT requests through native code and routes each asynchronous answer to the
 * Java callback stored under the returned request ID. Each request method copies the headers into
 * a fresh HashMap and, for POST and PUT, substitutes an empty body for null. It then stores the
 * callback under the map's lock. onNativeHttpCallback looks up the callback, builds an
 * HttpResponse for it and removes the entry. The error codes defined here are negative, except the
 * timeout code 408.
 */
package com.solrenix.http;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HTTP {
    public static final int CODE_TIME_OUT = 408; // HTTP_CLIENT_TIMEOUT, Client Timeout.
    /**
     * The negative codes stand for local failures and stay apart from real HTTP statuses, which
     * are positive.
     */
    public static final int CODE_ERROR = -1;
    public static final int CODE_ERROR_PARSING_BODY = -2;
    public static final int CODE_ERROR_NO_BODY = -3;
    public static final int CODE_ERROR_DNS_TIMEOUT = -4;
    public static final int CODE_CONNECT_FAILED = -5;
    public static final int CODE_NO_NETWORK = -6;
    private static final String TAG = "HTTP";

    /**
     * Keyed by native request ID. Entries are added by callers and removed on delivery, possibly
     * from different threads, hence a concurrent map. A request is issued and its callback stored
     * under the map's lock, which delivery takes too, so an answer that comes back at once waits
     * for its callback.
     */
    private final ConcurrentHashMap<Long, HttpCallback> httpCallbacks
            = new ConcurrentHashMap<>();

    /**
     * The lookup waits while an issuing method holds the lock, so a callback stored right after
     * its native call is visible here. onResponse runs outside the lock. The entry is removed only
     * after onResponse returns normally, so a later delivery for the same ID finds nothing.
     */
    private static void onNativeHttpCallback(
        long requestID, int status, HashMap<String, String> headers,
        byte[] data, String originIP, long networkTime)
    {
        HttpCallback cb;
        synchronized (Holder.INSTANCE.httpCallbacks) {
            cb = Holder.INSTANCE.httpCallbacks.get(requestID);
        }
        // A request issued with a null callback has no entry, so its response is dropped.
        if (cb != null) {
            HttpResponse response = new HttpResponse();
            response.headers = headers;
            response.data = data;
            response.originIP = originIP;
            response.networkTime = networkTime;
            cb.onResponse(requestID, status, response);
        }
        Holder.INSTANCE.httpCallbacks.remove(requestID);
    }

    /**
     * Throws IllegalArgumentException for a null or empty URL, since TextUtils.isEmpty covers both
     * cases. It returns the native request ID even when no callback is given.
     */
    public static long get(String url, final Map<String, String> headers, final HttpCallback callback) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("The url is empty.");
        }
        // The copy keeps later changes to the caller's map out of the request and always hands
        // native code a HashMap, which is empty when headers is null.
        final HashMap<String, String> hdr;
        if (headers != null) {
            hdr = new HashMap<>(headers);
        } else {
            hdr = new HashMap<>();
        }
        long requestID;
        // The native call runs inside the lock so the callback is stored before delivery can look
        // it up.
        synchronized (Holder.INSTANCE.httpCallbacks) {
            requestID = Holder.INSTANCE.nativeGet(url, hdr);
            if (callback != null) {
                Holder.INSTANCE.httpCallbacks.put(requestID, callback);
            }
        }
        return requestID;
    }

    public static long post(String url, final Map<String, String> headers, byte[] postData, final HttpCallback callback) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("The url is empty.");
        }
        final HashMap<String, String> hdr;
        if (headers != null) {
            hdr = new HashMap<>(headers);
        } else {
            hdr = new HashMap<>();
        }
        // A null body is sent as a zero-length array.
        if (postData == null) {
            postData = "".getBytes(StandardCharsets.UTF_8);
        }
        long requestID;
        synchronized (Holder.INSTANCE.httpCallbacks) {
            requestID = Holder.INSTANCE.nativePost(url, hdr, postData);
            if (callback != null) {
                Holder.INSTANCE.httpCallbacks.put(requestID, callback);
            }
        }
        return requestID;
    }

    /**
     * Has the same shape as post but calls nativePut.
     */
    public static long put(String url, final Map<String, String> headers, byte[] postData, final HttpCallback callback) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("The url is empty.");
        }
        final HashMap<String, String> hdr;
        if (headers != null) {
            hdr = new HashMap<>(headers);
        } else {
            hdr = new HashMap<>();
        }
        if (postData == null) {
            postData = "".getBytes(StandardCharsets.UTF_8);
        }
        long requestID;
        synchronized (Holder.INSTANCE.httpCallbacks) {
            requestID = Holder.INSTANCE.nativePut(url, hdr, postData);
            if (callback != null) {
                Holder.INSTANCE.httpCallbacks.put(requestID, callback);
            }
        }
        return requestID;
    }
    private static final class Holder {
        private static final HTTP INSTANCE = new HTTP();
    }
    private HTTP() {}

    /**
     * Each native call returns the request ID that is used as the callback key.
     */
    private native long nativePut(String url, HashMap<String, String> headers, byte[] data);
    private native long nativeGet(String url, HashMap<String, String> headers);
    private native long nativePost(String url, HashMap<String, String> headers, byte[] data);
};
