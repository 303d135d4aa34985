/*
 * Holds the process-wide SDK settings in one eagerly created singleton. init overwrites every
 * field, and the getters return whatever the last init stored. Before the first init they read
 * null or false and the package list is empty.
 */
package com.tencent.up.nb.core.utils;

import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * What NBCoreInit.initSDK was given: the bundle root, the default module, the debug flag, the
 * preload folder and the module packages of the page.
 */
public class GlobalUtil {
    private static final GlobalUtil instance = new GlobalUtil();

    private String nbPath;
    private String moduleId;
    private boolean debugNB;
    private String preloadDir;
    /**
     * The list object is final and never replaced; init clears and refills it. A reference taken
     * from getHippyPackages therefore sees later init calls, and callers get the live list, not a
     * copy.
     */
    private final List<HippyAPIProvider> packages = new ArrayList<>();

    public static GlobalUtil getInstance() {
        return instance;
    }

    public void init(String nbPath, String moduleId, boolean debugNB, String preloadDir,
                     List<HippyAPIProvider> packages) {
        this.nbPath = nbPath;
        this.moduleId = moduleId;
        this.debugNB = debugNB;
        this.preloadDir = preloadDir;
        // Clearing first makes a second init replace the packages rather than append to them; a
        // null argument leaves the list empty.
        this.packages.clear();
        if (packages != null) {
            this.packages.addAll(packages);
        }
    }

    /** Root of the unpacked bundles, one folder per pathId. */
    public String nbPath() {
        return nbPath;
    }

    /** Root of the preloaded bundle zips, one folder per pathId; may be null. */
    public String preloadDir() {
        return preloadDir;
    }

    public String defaultModuleID() {
        return moduleId;
    }

    public boolean isDebug() {
        return debugNB;
    }

    public List<HippyAPIProvider> getHippyPackages() {
        return packages;
    }
}
