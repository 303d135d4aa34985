/*
 * One static call that hands the bundle root, debug module, preload root and engine packages to
 * GlobalUtil, and the log sink and tag prefix to TLog. ResManager later looks for preloaded zips
 * under the folder that GlobalUtil's preloadDir() gives, so preloading depends on what is passed
 * here.
 */
package com.tencent.up.nb.core;

import android.content.Context;

import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.LogInterface;
import com.tencent.up.nb.core.utils.TLog;

import java.util.ArrayList;

/**
 * Entry of the NB core: keeps the bundle root, the page's module packages and the log sink.
 */
public class NBCoreInit {

    /**
     * @param nbPath     root of the unpacked bundles
     * @param moduleId   module loaded in local debug mode
     * @param rsdkType   resource check type of the caller; bundles are checked by md5 either way
     * @param preloadDir root of the preloaded bundle zips
     * @param prefix     put before every log tag
     */
    public static void initSDK(Context context, String nbPath, String moduleId, boolean debugNB, int rsdkType,
                               String preloadDir, ArrayList<HippyAPIProvider> packages, String prefix,
                               LogInterface log) {
        GlobalUtil.getInstance().init(nbPath, moduleId, debugNB, preloadDir, packages);
        TLog.init(log, prefix);
    }
}
