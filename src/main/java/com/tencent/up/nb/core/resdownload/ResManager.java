/*
 * checkAndDownloadRes is the entry point: it answers from disk when it can and otherwise calls
 * downloadJsBundle, whose outcome reaches only the registered listeners. Downloads and preloads
 * both end in install, which checks the md5, unpacks beside the target and then swaps folders in.
 * The downloading set, shared by all callers, keeps one transfer per url at a time. The listener
 * list is copy-on-write, so worker threads can notify while callers add or remove listeners. A
 * bundle counts as present when its config file exists in its folder.
 */
package com.tencent.up.nb.core.resdownload;

import android.text.TextUtils;

import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.api.system.HTTPS;
import com.tencent.up.nb.core.manager.ConfigBean;
import com.tencent.up.nb.core.manager.NBConstant;
import com.tencent.up.nb.core.manager.ResFileManager;
import com.tencent.up.nb.core.utils.FileUtil;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the page bundles. A bundle is a zip downloaded from its url, checked against its md5 and
 * unpacked into "<nbPath>/<pathId>/<md5 of url>/"; a pathId keeps one bundle. A zip the preloader
 * left in "<preloadDir>/<pathId>/<md5 of url>.zip" is unpacked instead of downloading. Downloads go
 * through HTTPS; its worker threads unpack and tell the listeners.
 */
public class ResManager {
    private static final String TAG = "ResManager";
    /**
     * Created eagerly, so getInstance needs no lock.
     */
    private static final ResManager instance = new ResManager();

    private final List<IResDealResultListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Urls being fetched; add fails for a url already in flight.
     */
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<>());

    public static ResManager getInstance() {
        return instance;
    }

    public void addListener(IResDealResultListener listener) {
        // Adding the same listener twice keeps one entry, so it is told only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IResDealResultListener listener) {
        listeners.remove(listener);
    }

    /**
     * @param useCache whether a bundle already on disk is enough
     * @return the bundle's config with its path when it is on disk, else an empty one; requireDownload
     * tells that a download has started, whose result goes to the listeners
     */
    public ConfigBean checkAndDownloadRes(String url, String md5, String pathId, boolean useCache) {
        boolean exists = checkResExists(url, md5, pathId);
        // A missing bundle gets a default bean, with a null path and errorCode 0.
        ConfigBean bean = exists ? ResFileManager.getConfig(bundlePath(url, pathId)) : new ConfigBean();
        // There are three cases: present with useCache returns the config and fetches nothing;
        // present without useCache returns the old config while a fresh copy downloads; absent
        // returns the default bean and downloads.
        bean.requireDownload = !exists || !useCache;
        if (bean.requireDownload) {
            // Here useCache is false or the bundle is missing, so the cache shortcut in
            // downloadJsBundle never fires from this path.
            downloadJsBundle(url, md5, pathId, useCache);
        }
        return bean;
    }

    public void downloadJsBundle(final String url, final String md5, final String pathId, boolean useCache) {
        // With useCache and a bundle on disk, success is reported at once on the caller's thread.
        if (useCache && checkResExists(url, md5, pathId)) {
            notifyFinish(url, 0, bundlePath(url, pathId));
            return;
        }
        // An empty url, or one already downloading, returns without any callback; the running
        // download's result still reaches every listener.
        if (TextUtils.isEmpty(url) || !downloading.add(url)) {
            return;
        }
        final File dir = new File(bundlePath(url, pathId));
        // bundlePath ends with a separator that File drops, so for the folder .../home/<md5>/ the
        // zip is .../home/<md5>.zip, beside the folder.
        final File zip = new File(dir.getPath() + ".zip");
        HTTPS.download(url, zip.getPath(), new HTTPS.Listener() {
            @Override
            public void onHttpResponse(int code, String path) {
                TLog.d(TAG, "download " + url + " code=" + code);
                // Any non-zero download code becomes -1; a zero code takes install's result of 0,
                // -2 or -3.
                int result = code == 0 ? install(zip, md5, dir) : -1;
                // The zip is removed whether or not it installed.
                zip.delete();
                // Cleared before the listeners run, so a listener can retry the same url from its
                // callback.
                downloading.remove(url);
                // Failures report an empty path.
                notifyFinish(url, result, result == 0 ? bundlePath(url, pathId) : "");
            }

            @Override
            public void onDownloadProgress(long current, long total) {
                for (IResDealResultListener listener : listeners) {
                    listener.onResDownloadProgress(url, current, total);
                }
            }
        });
    }

    public boolean checkResExists(String url, String md5, String pathId) {
        // The test is whether the config file exists in the url's folder; a half-unpacked bundle
        // never passes, since install unpacks elsewhere and then renames.
        return !TextUtils.isEmpty(url) && new File(bundlePath(url, pathId), NBConstant.CONFIG_FILE).isFile();
    }

    /** Unpacks the preloaded zip of url when there is a valid one. */
    public boolean usePreloadBundleIfPossible(String url, String md5, String pathId) {
        // Short-circuits: install runs only for a zip whose md5 already matched, and the preload
        // zip is left in place.
        return isBundlePackagePreloaded(url, md5, pathId)
                && install(preloadZip(url, pathId), md5, new File(bundlePath(url, pathId))) == 0;
    }

    public boolean isBundlePackagePreloaded(String url, String md5, String pathId) {
        File zip = preloadZip(url, pathId);
        try {
            // A null md5, or a zip that is not on disk, never counts as preloaded; the hex
            // comparison ignores case.
            return zip != null && zip.isFile() && md5 != null && md5.equalsIgnoreCase(MD5Util.getFileMD5(zip.getPath()));
        } catch (IOException e) {
            return false;
        }
    }

    /** The md5 of the url of the bundle on disk for pathId, which names its folder; "" when none. */
    public String getLocalResMD5(String type, String pathId) {
        // Lists the pathId folder; a missing folder gives null, and so "".
        File[] dirs = new File(FileUtil.getLocalFilePath(pathId, "")).listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            // The first child holding a config file wins; since install keeps one bundle per
            // pathId, there is normally only one.
            if (new File(dirs[i], NBConstant.CONFIG_FILE).isFile()) {
                return dirs[i].getName();
            }
        }
        return "";
    }

    /** The "version" of the bundle config under pathId; "" when none. */
    public String getLocalResVersion(String type, String pathId) {
        try {
            return ResFileManager.readConfig(FileUtil.getLocalFilePath(pathId, "")).optString("version");
        } catch (Exception e) {
            return "";
        }
    }

    private String bundlePath(String url, String pathId) {
        // The trailing separator matches the folder form ResFileManager.getConfig expects.
        return FileUtil.getLocalFilePath(pathId, Encrypt.md5(url)) + File.separator;
    }

    private File preloadZip(String url, String pathId) {
        String dir = GlobalUtil.getInstance().preloadDir();
        // Returns null when no preload root is set or the url is empty; otherwise, for pathId
        // home, the result is <preloadDir>/home/<md5>.zip.
        return TextUtils.isEmpty(dir) || TextUtils.isEmpty(url) ? null
                : new File(dir + File.separator + pathId, Encrypt.md5(url) + ".zip");
    }

    /** Checks the zip's md5 and unpacks it into dir, replacing the other bundles beside it. */
    private int install(File zip, String md5, File dir) {
        try {
            // An empty md5 skips the check.
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(MD5Util.getFileMD5(zip.getPath()))) {
                TLog.e(TAG, "md5 mismatch: " + zip);
                return -2;
            }
            // Unpacking into a sibling .temp folder first means a failed unzip throws before
            // anything is deleted, so the old bundle stays usable.
            File temp = new File(dir.getPath() + ".temp");
            // Clears leftovers from an earlier failed run.
            Files.deleteRecursive(temp);
            unzip(zip, temp);
            // Every folder beside the target except temp is removed, both the old copy of this url
            // and bundles of other urls, so the pathId keeps only the new one; zips are files and
            // survive.
            File[] old = dir.getParentFile().listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                if (old[i].isDirectory() && !old[i].equals(temp)) {
                    Files.deleteRecursive(old[i]);
                }
            }
            // The rename makes the bundle appear whole in one step; if the rename fails, the
            // result is -3.
            return temp.renameTo(dir) ? 0 : -3;
        } catch (IOException e) {
            // Hashing and unzip failures both end here as -3.
            TLog.e(TAG, "unpack " + zip + " failed", e);
            return -3;
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip need not list folder entries, so each file's parent folder is made first.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read gives -1 at the end of the current entry, which ends the copy;
                    // getNextEntry then moves to the next entry.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private void notifyFinish(String url, int code, String path) {
        // Runs on a download worker thread, or on the caller's thread for a cache hit.
        TLog.d(TAG, "finish " + url + " code=" + code + " path=" + path);
        for (IResDealResultListener listener : listeners) {
            listener.onResDownloadFinish(url, code, path);
        }
    }
}
