package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the game engine's bridge. A message for the engine's scripts is printed, one line
 * each, so that whoever runs the app sees what the game receives.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Prints only; Unity calls the named GameObject's method.
        System.out.println("UnitySendMessage " + gameObject + "." + method + " <- " + message);
    }
}
