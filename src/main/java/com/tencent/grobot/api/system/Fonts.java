/*
 * Keeps fonts as .ttf files under grobot/fonts and caches the loaded Typefaces by file name
 * without the extension. A missing font is fetched through HTTPS.download and loaded on the worker
 * thread when it arrives, which is why the cache is concurrent.
 */
package com.tencent.grobot.api.system;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Page fonts by name, downloaded once into the files dir and loaded from there. */
public class Fonts {
    private static final Map<String, Typeface> loaded = new ConcurrentHashMap<>();

    /** Loads every font downloaded before. */
    public static void LoadExtraFonts(Context context) {
        File[] files = dir(context).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.getName().endsWith(".ttf")) load(file);
        }
    }

    /**
     * True when the font is here; otherwise its download starts and it is loaded once done.
     */
    public static boolean findAndDownloadFont(Context context, String name, String url) {
        File file = new File(dir(context), name + ".ttf");
        if (file.isFile()) {
            load(file);
            return true;
        }
        // The download goes to a .temp name and is renamed on success, so a partial file never
        // carries the .ttf name that LoadExtraFonts picks up.
        File temp = new File(file.getPath() + ".temp");
        HTTPS.download(url, temp.getPath(), new HTTPS.BaseListener() {
            @Override
            public void onHttpResponse(int code, String path) {
                if (code == 0 && temp.renameTo(file)) load(file);
            }
        });
        return false;
    }

    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "grobot" + File.separator + "fonts");
        dir.mkdirs();
        return dir;
    }

    private static void load(File file) {
        // Strips the four characters of ".ttf", so "kai.ttf" is cached as "kai".
        String name = file.getName().substring(0, file.getName().length() - 4);
        try {
            loaded.put(name, Typeface.createFromFile(file));
        } catch (RuntimeException e) {
            // An unreadable file is deleted, so the next findAndDownloadFont call downloads it
            // again.
            file.delete();
        }
    }
}
