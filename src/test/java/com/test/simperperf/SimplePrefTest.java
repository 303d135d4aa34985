/*
 * Checks that SimplePref runs the profiler command named by the simpleperf system property, with
 * arguments that match the features the command lists, and then stops it. The script writes its
 * recording arguments to record.args in its working directory and appends "stopped" when it gets
 * TERM, so the file's two lines show both the arguments and the stop. The property is cleared
 * after the test so it does not leak into other tests.
 */
package com.test.simperperf;

import static org.junit.Assert.assertEquals;

import com.tencent.tmgp.wuxia.ApolloWuxia;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimplePrefTest {
    /** The device's profiler command: it lists its features, and a recording notes its arguments until it is ended. */
    private static final String PROFILER = "#!/bin/sh\n"
            + "if [ \"$1\" = list ]; then echo dwarf_callgraph; echo trace-offcpu; exit 0; fi\n"
            + "trap 'echo stopped >> record.args; exit 0' TERM\n"
            + "shift; echo \"$@\" > record.args\n"
            + "while :; do sleep 0.1; done\n";

    @After
    public void clear() {
        System.clearProperty("simpleperf");
    }

    @Test
    public void recordsWithTheSupportedCallGraphUntilStopped() throws Exception {
        // Setting up the activity fills the static currentActivity used below.
        Robolectric.buildActivity(ApolloWuxia.class).setup();
        File profiler = File.createTempFile("simpleperf", ".sh");
        profiler.deleteOnExit();
        Files.write(profiler.toPath(), PROFILER.getBytes(StandardCharsets.UTF_8));
        // Without the executable bit the script could not be run as a command.
        profiler.setExecutable(true);
        System.setProperty("simpleperf", profiler.getPath());

        SimplePref pref = new SimplePref(UnityPlayer.currentActivity);
        pref.start("perf.data", "4000", "com.tencent.tmgp.wuxia", true);
        File args = new File(UnityPlayer.currentActivity.getDataDir(), "record.args");
        // Waits up to 5 s for the script to write its arguments, so stop() does not arrive before
        // recording has begun.
        for (int i = 0; i < 100 && !args.exists(); i++) Thread.sleep(50);
        pref.stop();

        // The script drops its first argument with shift, so the line starts at --app; the
        // call-graph and off-CPU flags match the two features the script lists.
        assertEquals(List.of("--app com.tencent.tmgp.wuxia --call-graph dwarf --trace-offcpu -o perf.data -f 4000 --exit-with-parent",
                "stopped"), Files.readAllLines(args.toPath()));
    }
}
