/*
 * Holds the current account in one public static field, which is null until something assigns it.
 */
package com.tencent.grobot.gcloud.account;

/** The player's account as the game's login SDK has it, built by the native side. */
public class MSDKAccount {
    public static MSDKAccount sAccount;
}
