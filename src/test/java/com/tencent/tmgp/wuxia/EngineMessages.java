/*
 * JUnit rule that swaps standard output for an in-memory buffer for each test, then restores it
 * and replays what it caught. Messages to the engine show up as printed lines, and of() filters
 * the buffer by the prefix it builds for a target, returning the texts in print order.
 */
package com.tencent.tmgp.wuxia;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Collects the messages the code sends to the game engine (the engine stand-in prints them). */
public class EngineMessages extends ExternalResource {
    /**
     * The buffer grows over the whole test and is searched again on every query.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream saved;

    @Override
    protected void before() {
        // The real stream is saved so after() can restore it.
        saved = System.out;
        // Autoflush is on, so every println reaches the buffer at once and queries see it.
        System.setOut(new PrintStream(out, true));
    }

    @Override
    protected void after() {
        System.setOut(saved);
        // The caught output is printed to the real stream after the test, so it still shows in the
        // logs.
        saved.print(out);
    }

    /** The texts sent to "object.method", in order. */
    public List<String> of(String objectMethod) {
        // Lines look like the prefix followed by the text; for example "GamePortal.GetPhoto"
        // matches lines that start with that prefix, and the text after it is kept.
        String prefix = "UnitySendMessage " + objectMethod + " <- ";
        List<String> found = new ArrayList<>();
        // The buffer is split on "\n", so a text that spans several lines keeps only its first
        // line.
        for (String line : out.toString().split("\n")) {
            if (line.startsWith(prefix)) found.add(line.substring(prefix.length()));
        }
        return found;
    }

    public String last(String objectMethod) {
        List<String> found = of(objectMethod);
        // Returns null when the target got no message, so callers can tell that from an empty
        // text.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
