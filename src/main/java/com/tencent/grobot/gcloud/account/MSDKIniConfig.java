/*
 * Loads the login settings into one shared Properties table.
 */
package com.tencent.grobot.gcloud.account;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The login SDK's settings, from the app's assets/MSDKConfig.ini (key = value lines), if any. */
public class MSDKIniConfig {
    private static final Properties config = new Properties();

    public static synchronized void init(Context context) {
        // A non-empty table means an earlier load succeeded, so the call does nothing. A missing
        // or empty file leaves the table empty, so later calls try the load again.
        if (!config.isEmpty()) return;
        try (InputStream in = context.getAssets().open("MSDKConfig.ini")) {
            config.load(in);
        } catch (IOException e) {
            // no such file: no settings
        }
    }
}
