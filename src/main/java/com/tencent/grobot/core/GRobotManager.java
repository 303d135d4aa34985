/*
 * A singleton built on first use that holds one VoiceService and one ImageService, looked up by
 * simple class name.
 */
package com.tencent.grobot.core;

import com.tencent.grobot.image.ImageService;
import com.tencent.grobot.voice.VoiceService;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the services of a page session, each under its class's simple name. onDestroy ends the
 * session; the next getInstance starts fresh services.
 */
public class GRobotManager {
    private static GRobotManager instance;

    /**
     * Filled only in the constructor, so the plain HashMap is only read after that.
     */
    private final Map<String, IService> services = new HashMap<>();

    private GRobotManager() {
        register(new VoiceService());
        register(new ImageService());
    }

    private void register(IService service) {
        services.put(service.getClass().getSimpleName(), service);
    }

    public static synchronized GRobotManager getInstance() {
        if (instance == null) {
            instance = new GRobotManager();
        }
        return instance;
    }

    public IService getServices(String simpleClassName) {
        // Returns null for any name that was not registered, such as a misspelt one.
        return services.get(simpleClassName);
    }

    public static synchronized void onDestroy() {
        // Callers still holding the old instance keep its services; only later getInstance calls
        // get new ones.
        instance = null;
    }
}
