package com.test.simperperf.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app-side API of the platform's sampling profiler. It drives the profiler's
 * command line: "list --show-features" tells which features the device supports, and a recording
 * is a "record" process, run in the app's data directory, that stops when stopRecording ends it.
 * The command is "simpleperf", or the path set in the system property "simpleperf".
 */
public class ProfileSession {
    private static final String TAG = "ProfileSession";

    private final File appDataDir;
    private final String simpleperf = System.getProperty("simpleperf", "simpleperf");
    private String features;
    private Process recording;

    public ProfileSession(String appDataDir) {
        this.appDataDir = new File(appDataDir);
    }

    public boolean IsSupportDwarf() {
        return features().contains("dwarf");
    }

    public boolean IsSupportTraceOffCpu() {
        return features().contains("trace-offcpu");
    }

    public void startRecording(List<String> args) {
        if (recording != null) {
            throw new IllegalStateException("a recording is already running");
        }
        List<String> cmd = new ArrayList<>();
        cmd.add(simpleperf);
        cmd.add("record");
        cmd.addAll(args);
        try {
            recording = new ProcessBuilder(cmd).directory(appDataDir).inheritIO().start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start " + simpleperf, e);
        }
    }

    public void stopRecording() {
        if (recording == null) {
            throw new IllegalStateException("no recording is running");
        }
        recording.destroy();
        try {
            recording.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recording = null;
    }

    private String features() {
        if (features == null) {
            StringBuilder out = new StringBuilder();
            try {
                Process p = new ProcessBuilder(simpleperf, "list", "--show-features").redirectErrorStream(true).start();
                try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
                }
                if (p.waitFor() != 0) out.setLength(0);
            } catch (IOException e) {
                Log.w(TAG, "profiler not available: " + e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            features = out.toString();
        }
        return features;
    }
}
