package com.xingin.xhssharesdk.model.config;

/**
 * Stand-in for the note-share SDK's settings. The stand-in keeps no log and no cache, so only the
 * file provider authority is used.
 */
public class XhsShareGlobalConfig {
    String fileProviderAuthority;

    public XhsShareGlobalConfig setEnableLog(boolean enableLog) {
        return this;
    }

    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clear) {
        return this;
    }

    public XhsShareGlobalConfig setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }
}
