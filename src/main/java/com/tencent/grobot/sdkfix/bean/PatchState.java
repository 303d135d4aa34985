/*
 * Immutable pair of the SDK's info and the patch applied to it, both set once in the constructor.
 */
package com.tencent.grobot.sdkfix.bean;

public class PatchState {
    public final SdkInfo sdkInfo;
    /** The applied patch (its folder name), null when none is. */
    public final String appliedVersion;

    public PatchState(SdkInfo sdkInfo, String appliedVersion) {
        this.sdkInfo = sdkInfo;
        this.appliedVersion = appliedVersion;
    }
}
