/*
 * Drives a ProfileSession rooted at the activity's data directory. The constructor creates the
 * session, start turns its options into a command-line argument list and begins recording, and
 * stop ends it. Calls are expected in the order construct, start, stop on the same instance.
 */
package com.test.simperperf;

import android.app.Activity;
import android.util.Log;

import com.test.simperperf.api.ProfileSession;

import java.util.ArrayList;
import java.util.List;

public class SimplePref
{
    private static SimplePref _instance;

    private String TAG = "AutoTestJank-SimplePref";
    private ProfileSession _profileSession;


    public SimplePref(Activity act)
    {
        _profileSession = null;
        Log.i(TAG, "SimplePref init");
        // The session's base path is the activity's data directory.
        _profileSession = new ProfileSession(act.getDataDir().getPath());
        Log.i(TAG, "path = " + act.getDataDir().getPath());
    }

    public void start(String outPath, String freq, String app, boolean bTraceOffCpu)
    {
        Log.i(TAG, "outPath = " + outPath);

        List<String> perfArgs = new ArrayList<>();
        perfArgs.add("--app");
        perfArgs.add(app);
        perfArgs.add("--call-graph");
        // Uses dwarf call graphs when the session supports them, otherwise frame pointers.
        if (_profileSession.IsSupportDwarf())
            perfArgs.add("dwarf");
        else
            perfArgs.add("fp");
        // Off-CPU tracing is added only when requested and supported; otherwise it is left out
        // without any notice.
        if (bTraceOffCpu && _profileSession.IsSupportTraceOffCpu())
            perfArgs.add("--trace-offcpu");
        perfArgs.add("-o");
        perfArgs.add(outPath);
        perfArgs.add("-f");
        // freq is passed through as given, without any check.
        perfArgs.add(freq);
        perfArgs.add("--exit-with-parent");
        _profileSession.startRecording(perfArgs);
    }

    public void stop()
    {
        _profileSession.stopRecording();
        Log.i(TAG, "stop");
    }

}
