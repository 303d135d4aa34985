/*
 * Supplies a class loader and a LayoutInflater that take classes from PatchManager's patched
 * loader when one exists, otherwise from the context's own loader.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import com.tencent.grobot.sdkfix.PatchManager;

public class PatchUtils {
    public static LayoutInflater getPatchClassLayoutInflater(Context context){
        // The loader is chosen again on each getClassLoader call, so a patched loader that appears
        // later is picked up by an inflater made earlier.
        ContextWrapper contextWrapper = new ContextWrapper(context) {
            @Override
            public ClassLoader getClassLoader() {
                return PatchUtils.getSafePatchedClassLoader(context);
            }
        };
        // 布局中的类通过补丁类加载器加载
        return LayoutInflater.from(context).cloneInContext(contextWrapper);
    }

    public static ClassLoader getSafePatchedClassLoader(Context context){
        ClassLoader patchedClassLoader = PatchManager.getPatchedClassLoader();
        if (patchedClassLoader != null){
            return patchedClassLoader;
        } else {
            return context.getClassLoader();
        }
    }
}
