/*
 * Wraps two native libraries that check a licence key. The constructor loads both once and records
 * whether that worked, and each wrapper returns a default (empty string, 0 or false) when it did
 * not. setSecretKey must come first: it runs native initialisation and keeps the key only on
 * success. verifyAuth then checks that stored key, and verifyDestroy releases it so that another
 * key can be set.
 */
package com.rallaria.pandora.srp.sdk;

import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * 授权管理类
 */

public class PXAuthSdk {
    private static final String TAG = "PSR PXAuthSdk";
    private static volatile PXAuthSdk sInstance;
    /**
     * Ends false if either library fails to load, including when the first loads and the second
     * does not.
     */
    private boolean isLoadSuccess;
    private String secretKey = null;

    private PXAuthSdk() {
        try {
            System.loadLibrary("pxauth");
            System.loadLibrary("GameJoyRecorderAuthApi");
            LogUtil.i(TAG, "PXAuthApi LoadSuccess");
            isLoadSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            isLoadSuccess = false;
            LogUtil.i(TAG, "PXAuthApi LoadFail");
        }
    }

    public static PXAuthSdk getInstance(){
        if (sInstance == null) {
            sInstance = new PXAuthSdk();
        }
        return sInstance;
    }

    /**
     * 获取版本信息；
     */
    public String getSDKVersion(){
        if (isLoadSuccess) {
            return PxaGetSdkVersion();
        }
        return "";
    }

    /**
     * 设置密钥返回码资讯：
     * 0 : 为错误
     * 1 : 为成功
     */
    public int setSecretKey(String key){
        // A key can be set only once; while one is stored, further calls return 0 without reaching
        // native code.
        if (secretKey==null && key!=null && isLoadSuccess){
            int result = PxaVerifyInit(key);
            // Only a result of 1 stores the key, but any native result is passed back to the
            // caller.
            if (result == 1) {
                secretKey = key;
            }
            return result;
        }
        return 0;
    }

    /**
     * 验证授权码；
     */
    public boolean verifyAuth(){
        if (secretKey==null) return false;
        if (isLoadSuccess){
            return PxaVerifyAuth(secretKey)==1 ? true : false;
        }
        return false;
    }

    /**
     * 解除验证：
     */
    public void verifyDestroy(){
        // Clearing the key after destroy lets setSecretKey accept a new one; with no key stored
        // this is a no-op.
        if (secretKey!=null){
            PxaVerifyDestroy(secretKey);
            secretKey = null;
        }
    }

    public native String PxaGetSdkVersion();
    public native int PxaVerifyInit(String key);
    public native int PxaVerifyAuth(String key);
    public native void PxaVerifyDestroy(String key);
}
