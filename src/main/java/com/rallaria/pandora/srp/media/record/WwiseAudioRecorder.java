/*
 * Acts as an AudioRecorder that never produces sound: the lifecycle calls do nothing and every
 * read returns 0 bytes.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.AudioFormat;

import java.nio.ByteBuffer;

/**
 * The game's Wwise output as a sound source. Taking it needs a hook in the sound engine's native
 * side that this game does not have, so init() fails and the video goes on alone.
 */
public class WwiseAudioRecorder implements AudioRecorder {
    @Override
    public boolean init() {
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }

    @Override
    public int read(ByteBuffer buffer, int size) {
        return 0;
    }

    @Override
    public int read(byte[] buffer, int offsetInBytes, int sizeInBytes) {
        return 0;
    }

    /**
     * The format getters still describe 48 kHz, 16-bit stereo at 64 kbps with 1024 samples per
     * frame, which is about 21.3 ms per frame.
     */
    @Override
    public int getBitRate() {
        return 64000;
    }

    @Override
    public int getBitsPerSample() {
        return 16;
    }

    @Override
    public int getChannelCount() {
        return 2;
    }

    @Override
    public int getChannelMask() {
        return AudioFormat.CHANNEL_IN_STEREO;
    }

    @Override
    public int getSampleRate() {
        return 48000;
    }

    @Override
    public int getSamplesPerFrame() {
        return 1024;
    }
}
