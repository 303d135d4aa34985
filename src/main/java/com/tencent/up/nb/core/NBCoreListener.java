/*
 * One callback reporting whether the page loaded, with the page's back url.
 */
package com.tencent.up.nb.core;

/**
 * Told by the container when the page module has loaded.
 */
public interface NBCoreListener {
    void afterLoaded(boolean success, String backUrl);
}
