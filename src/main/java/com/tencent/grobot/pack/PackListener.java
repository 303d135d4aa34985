/*
 * Callback through which a package loader reports the outcome of one info request.
 */
package com.tencent.grobot.pack;

public interface PackListener {
    /** result 0: info holds the newest package (its downloadUrl may be empty: none). */
    void onReceivePackInfo(IPackLoader loader, int result, PackageInfo info, boolean isForced);
}
