/*
 * Loads the native mmcodec library once and reports whether that worked.
 */
package com.rallaria.pandora.srp.sdk;

import com.rallaria.pandora.srp.util.log.LogUtil;

/** Binding of the recorder's codec library; every recording checks that it loaded. */
public class MMCodecSdk {
    private static final String TAG = "PSR MMCodecSdk";
    /**
     * Created eagerly, so the load runs during class initialization and only once per process; a
     * failure is logged and leaves the flag false instead of throwing.
     */
    private static final MMCodecSdk sInstance = new MMCodecSdk();
    private boolean isLoadSuccess = false;

    private MMCodecSdk() {
        try {
            System.loadLibrary("mmcodec");
            isLoadSuccess = true;
            LogUtil.i(TAG, "MMCodec isloadSuccess true");
        } catch (UnsatisfiedLinkError e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    public static MMCodecSdk getInstance() {
        return sInstance;
    }

    public boolean isSystemLoadSuccess() {
        return isLoadSuccess;
    }
}
