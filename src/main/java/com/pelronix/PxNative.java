/*
 * Native bridge for proxied listener calls: pxListenerInvoke passes native code the callback and
 * method names, the argument count and argument string, and objCount entries of parallel object
 * and type arrays; the result getters then read back what that call produced.
 */
package com.pelronix;

/**
 * JNI entry of the native listener bridge (registered by libGPelroNix). A proxied listener call
 * is handed on through pxListenerInvoke; its result is then read with the getter for the
 * method's return type.
 */
public class PxNative {
    public static native void pxListenerInvoke(String cb, String method, int argc, String args,
                                               Object[] objs, Object[] objTypes, int objCount);

    public static native boolean nativeListenerResultBoolean();

    public static native double nativeListenerResultNumber();

    public static native String nativeListenerResultString();

    public static native Object nativeListenerResultObject();
}
