/*
 * Records a sound's origin as 2 for the game engine and 1 otherwise.
 */
package com.rallaria.pandora.srp.media.info;

/** Where a recording's sound comes from: 1 the system recorder, 2 the game's audio engine. */
public class AudioSource {
    public int type;

    public AudioSource(boolean fromGameEngine) {
        type = fromGameEngine ? 2 : 1;
    }
}
