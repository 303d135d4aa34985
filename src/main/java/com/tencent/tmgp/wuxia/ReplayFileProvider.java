/*
 * A FileProvider whose authority is the application ID plus ".fileprovider".
 */
package com.tencent.tmgp.wuxia;

import androidx.core.content.FileProvider;

public class ReplayFileProvider extends FileProvider {
    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";
}
