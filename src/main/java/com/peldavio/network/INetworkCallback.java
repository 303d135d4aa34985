/*
 * Receives the Response of an asynchronous GLNetworkTools.request call.
 */
package com.peldavio.network;

public interface INetworkCallback {
    void onResopnse(HttpUtils.Response resp);
}
