/*
 * Keeps the hotfix state in static fields. init stores the application context and SDK info.
 * updateAndApplyPatch asks RDeliveryPatchFetcher for a folder and applyPatch activates it. Other
 * code reads the active folder, class loader and native library paths from here. Before init,
 * applying does nothing and the getters give the unpatched answers.
 */
package com.tencent.grobot.sdkfix;

import android.content.Context;

import com.tencent.grobot.sdkfix.bean.PatchState;
import com.tencent.grobot.sdkfix.bean.SdkInfo;
import com.tencent.grobot.sdkfix.impl.RDeliveryPatchFetcher;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * The SDK's hotfix. A patch is a folder: patched classes in classes.dex, native libraries in
 * lib/. Patched classes win over the app's own; every other class comes from the app. Without a
 * patch every answer is the app's own.
 */
public class PatchManager {
    private static Context context;
    private static SdkInfo sdkInfo;
    private static String activeDir = "";
    private static ClassLoader classLoader;

    public static void init(Context ctx, SdkInfo info, boolean isMainProcess) {
        context = ctx.getApplicationContext();
        sdkInfo = info;
    }

    /** Applies the patch delivered for this SDK version, if there is one. */
    public static void updateAndApplyPatch() {
        if (context == null) return;
        String dir = RDeliveryPatchFetcher.fetch(context, sdkInfo);
        if (dir != null) applyPatch(dir);
    }

    public static synchronized void applyPatch(String dir) {
        File folder = new File(dir);
        // Skips a folder that does not exist and the folder already active, so applying the same
        // dir twice builds no second loader.
        if (context == null || !folder.isDirectory() || dir.equals(activeDir)) return;
        File dex = new File(folder, "classes.dex");
        // Without classes.dex the loader is null, but the folder still becomes active, so only its
        // native libraries take effect.
        classLoader = !dex.isFile() ? null : new DexClassLoader(dex.getPath(), context.getCodeCacheDir().getPath(),
                new File(folder, "lib").getPath(), PatchManager.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Child-first lookup: a class already loaded here or found in the patch dex wins.
                // Only names the patch lacks fall back to the usual parent-first search, so a
                // patched copy of an app class shadows the app's own.
                Class<?> c = findLoadedClass(name);
                try {
                    return c != null ? c : findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
        };
        activeDir = dir;
    }

    /** "" when no patch is applied. */
    public static String getActivePatchDir() {
        return activeDir;
    }

    /** null when no patch brings classes. */
    public static ClassLoader getPatchedClassLoader() {
        return classLoader;
    }

    /** The path of the patch's lib[name].so, else the name unchanged. */
    public static String getPatchSoPath(String soName) {
        // With no active patch, activeDir is "", so the plain name comes back. With a patch,
        // "voice" maps to lib/libvoice.so in the patch folder, if that file exists.
        File so = new File(activeDir, "lib" + File.separator + "lib" + soName + ".so");
        return !activeDir.isEmpty() && so.isFile() ? so.getAbsolutePath() : soName;
    }

    /** null before init. */
    public static PatchState getPatchState() {
        return sdkInfo == null ? null : new PatchState(sdkInfo, activeDir.isEmpty() ? null : new File(activeDir).getName());
    }
}
