/*
 * Describes one downloadable bundle, with every field starting as "". Equality compares urlMD5,
 * fileName and versionNo and ignores downloadUrl and fileMD5, so two infos that differ only in
 * fileMD5 count as equal.
 */
package com.tencent.grobot.pack;

import java.util.Objects;

/** A page bundle package. Two infos are the same package when url, file and version agree. */
public class PackageInfo {
    public String downloadUrl = "";
    public String fileMD5 = "";
    /** The MD5 of downloadUrl, which also names the bundle's file. */
    public String urlMD5 = "";
    public String fileName = "";
    public String versionNo = "";

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PackageInfo)) return false;
        PackageInfo other = (PackageInfo) o;
        return Objects.equals(urlMD5, other.urlMD5) && Objects.equals(fileName, other.fileName)
                && Objects.equals(versionNo, other.versionNo);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal infos hash alike in sets and
        // maps.
        return Objects.hash(urlMD5, fileName, versionNo);
    }
}
