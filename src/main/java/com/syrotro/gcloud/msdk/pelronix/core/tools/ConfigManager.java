/*
 * Parses a small INI file from the assets into a flat map keyed "section.key". The map is built on
 * the first getInstance call and shared with every later caller, and readProperties joins its two
 * arguments the same way to look a value up.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The plugins' settings, read once from the app's asset msdkconfig.ini: a "[Section]" line opens a
 * section, a "KEY = value" line sets a key in it, a line starting with '#' is a comment.
 */
public class ConfigManager {
    private static final String CONFIG_FILE = "msdkconfig.ini";
    private static ConfigManager instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            // Later calls ignore their context, and only the application context is kept.
            instance = new ConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    private ConfigManager(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8))) {
            String section = "";
            // A header takes precedence over '=', so "[a=b]" opens section "a=b". Keys before any
            // header go under "", so "KEY = v" becomes ".KEY". A repeated key keeps its last
            // value, and lines with no '=' or a leading '=' are skipped.
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                } else if (eq > 0 && !line.startsWith("#")) {
                    values.put(section + "." + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            // A missing or unreadable file leaves the map empty, or holding only the keys read so
            // far, so the remaining lookups return null.
            Log.e("ConfigManager", CONFIG_FILE + " not read: " + e.getMessage());
        }
    }

    /** The value of key in section, or null when it is not set. */
    public String readProperties(String section, String key) {
        return values.get(section + "." + key);
    }
}
