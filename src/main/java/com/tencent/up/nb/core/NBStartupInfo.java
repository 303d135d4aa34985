/*
 * An immutable value: every field is final and set once by the constructor. getReadableString
 * lists all eight fields as name:value lines for showing or logging.
 */
package com.tencent.up.nb.core;

import java.io.Serializable;

/**
 * What a page is started with: its bundle, where it is kept, the page's parameters and the debug
 * switches. Serializable, so it travels in fragment arguments.
 */
public class NBStartupInfo implements Serializable {
    public final String downloadUrl;
    public final String md5;
    public final String backUrl;
    /** "1" in local debug mode. */
    public final String debugNB;
    /** Non-zero shows the debug label. */
    public final int debugEnv;
    public final String pathId;
    public final String params;
    public final boolean enableShakeReport;

    public NBStartupInfo(String downloadUrl, String md5, String backUrl, String debugNB, int debugEnv, String pathId,
                         String params, boolean enableShakeReport) {
        this.downloadUrl = downloadUrl;
        this.md5 = md5;
        this.backUrl = backUrl;
        this.debugNB = debugNB;
        this.debugEnv = debugEnv;
        this.pathId = pathId;
        this.params = params;
        this.enableShakeReport = enableShakeReport;
    }

    /**
     * Fields print in declaration order, joined by newlines with none at the end; a null field
     * prints as "null".
     */
    public String getReadableString() {
        return "downloadUrl:" + downloadUrl + "\n"
                + "md5:" + md5 + "\n"
                + "backUrl:" + backUrl + "\n"
                + "debugNB:" + debugNB + "\n"
                + "debugEnv:" + debugEnv + "\n"
                + "pathId:" + pathId + "\n"
                + "params:" + params + "\n"
                + "enableShakeReport:" + enableShakeReport;
    }
}
