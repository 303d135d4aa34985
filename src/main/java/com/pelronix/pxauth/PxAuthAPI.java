/*
 * Static facade over a native licensing library: each public method passes its string straight to
 * a private native counterpart and returns that result unchanged, with no checks in Java.
 */
package com.pelronix.pxauth;

public class PxAuthAPI {
    static
    {
        // Both libraries load when the class is first initialized, pxauth before PxAuthAPI.
        System.loadLibrary("pxauth");
        System.loadLibrary("PxAuthAPI");
    }
	public static int Init(String str_license_file) {
		return NativePxAuthInit(str_license_file);
	};
	public static int Verify(String str_data) {
		return NativePxAuthVerify(str_data);
	};
	public static int Destroy(String str_data) {
		return NativePxAuthDestroy(str_data);
	}
	public static String GetSdkVersion() {
		return NativeGetSdkVersion();
	};
	private static native int NativePxAuthInit(String str_license_file);
	private static native int NativePxAuthVerify(String str_data);	
	private static native int NativePxAuthDestroy(String str_data);
	private static native String NativeGetSdkVersion();
}
