/*
 * Exposes a native Vulkan renderer through one eagerly created instance. systemLoadLibrary must
 * load the library before the native methods are called, since their implementations come from it.
 */
package com.rallaria.pandora.srp.sdk;

import android.content.res.AssetManager;
import android.view.Surface;

import com.rallaria.pandora.srp.util.log.LogUtil;

public class VulkanRTSdk {

    private static final String TAG = "PSR VulkanRTSdk";
    /**
     * Static, so it is shared by the whole class and a failed load can be retried by calling
     * systemLoadLibrary again.
     */
    private static boolean isLoadSuccess = false;
    private static volatile VulkanRTSdk sInstance = new VulkanRTSdk();

    public boolean isSystemLoadSuccess(){
        return isLoadSuccess;
    }

    public void systemLoadLibrary(){
        // Once loading has succeeded, later calls do nothing.
        if (!isLoadSuccess){
            try{
                System.loadLibrary("vulkanrt");
                isLoadSuccess = true;
                LogUtil.i(TAG,"VulkanRT isloadSuccess true: " );
            }catch(UnsatisfiedLinkError e){
                // The error is logged rather than rethrown, so callers must check
                // isSystemLoadSuccess.
                isLoadSuccess = false;
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    private VulkanRTSdk(){

    }

    public static VulkanRTSdk getInstance() {
        return sInstance;
    }


    // Native methods
    public native boolean Init();
    public native void SetAssetManager(AssetManager manager);
    /**
     * The image arrives as a long handle together with its width and height in pixels.
     */
    public native void SetRTVkImage(long image, int width, int height);
    public native void SetCodecSurface(Surface surface);
    public native void Render();
    public native void Pause();
    public native void Resume();
    public native void CleanUp();
}
