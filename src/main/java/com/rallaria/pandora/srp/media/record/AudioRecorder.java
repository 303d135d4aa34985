/*
 * Contract of a PCM source: init, start, stop and release form its lifecycle, read fills a buffer
 * and returns a count the audio encoder queues as bytes, and the getters give the format the
 * encoder configures from.
 */
package com.rallaria.pandora.srp.media.record;

import java.nio.ByteBuffer;

/** A source of PCM for the audio track. */
public interface AudioRecorder {
    boolean init();

    void start();

    void stop();

    void release();

    int read(ByteBuffer buffer, int size);

    int read(byte[] buffer, int offsetInBytes, int sizeInBytes);

    int getBitRate();

    int getBitsPerSample();

    int getChannelCount();

    int getChannelMask();

    int getSampleRate();

    int getSamplesPerFrame();
}
