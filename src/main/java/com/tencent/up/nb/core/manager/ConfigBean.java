/*
 * A mutable holder filled by ResFileManager.getConfig and marked by ResManager. The two entry
 * names default to the NBConstant V2 bundle files, and a config without baseEntry or businessEntry
 * keeps those defaults.
 */
package com.tencent.up.nb.core.manager;

/**
 * A bundle's settings, read from its module_config.json.
 */
public class ConfigBean {
    /**
     * Empty when the config lacks it, and null in a bean built without a config.
     */
    public String moduleId;
    /** The bundle folder, ending with a separator; empty until the bundle is on disk. */
    public String path;
    /** Web page the container falls back to. */
    public String webUrl;
    public String baseEntry = NBConstant.BASE_JSBUNDLE_FILE_V2;
    public String businessEntry = NBConstant.PAGE_JSBUNDLE_FILE_V2;
    /** Lowest NB core version the bundle runs on. */
    public int miniSdkVersion;
    /** 0, or the NBConstant error code of a config that cannot be read. */
    public int errorCode;
    /** The bundle has to be (re)downloaded. */
    public boolean requireDownload;

    @Override
    public String toString() {
        return "ConfigBean{moduleId=" + moduleId + ", path=" + path + ", errorCode=" + errorCode
                + ", requireDownload=" + requireDownload + "}";
    }
}
