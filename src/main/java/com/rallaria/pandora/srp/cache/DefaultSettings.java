/*
 * Eager singleton that answers two fixed settings: capturing in-game music is reported unsupported
 * and the music engine is named "Wwise"; neither depends on any stored state.
 */
package com.rallaria.pandora.srp.cache;

/**
 * Defaults of this game: its music plays through the Wwise engine, whose output the recorder does
 * not take, so recordings carry the microphone.
 */
public class DefaultSettings {
    private static final DefaultSettings sInstance = new DefaultSettings();

    public static DefaultSettings getInstance() {
        return sInstance;
    }

    public boolean getSupportMusicInGame() {
        return false;
    }

    public String getMusicEngineInGame() {
        return "Wwise";
    }
}
