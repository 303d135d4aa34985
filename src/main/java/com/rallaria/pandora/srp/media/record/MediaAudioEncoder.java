/*
 * AAC track of a recording. prepare configures and starts an AAC codec from the AudioRecorder's
 * rate, channels, mask and bit rate, then starts the recorder; the base thread calls encode to
 * push one PCM frame per free input buffer, and signalEndOfStream queues an empty buffer flagged
 * as end of stream. release stops the codec before the recorder.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/** AAC track fed with PCM read from an AudioRecorder. */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private final AudioRecorder mAudioRecorder;
    private byte[] mBuffer;
    /**
     * Highest timestamp queued so far, in microseconds.
     */
    private long mLastPtsUs;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, AudioRecorder audioRecorder) {
        super(muxer, listener);
        mAudioRecorder = audioRecorder;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, mAudioRecorder.getSampleRate(),
                mAudioRecorder.getChannelCount());
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, mAudioRecorder.getChannelMask());
        format.setInteger(MediaFormat.KEY_BIT_RATE, mAudioRecorder.getBitRate());
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        // One frame in bytes, e.g. 1024 samples x 2 channels x 16 bits / 8 = 4096.
        mBuffer = new byte[mAudioRecorder.getSamplesPerFrame() * mAudioRecorder.getChannelCount()
                * mAudioRecorder.getBitsPerSample() / 8];
        // The recorder starts only after the codec is running.
        mAudioRecorder.start();
    }

    @Override
    protected boolean encode() {
        return queue(false);
    }

    @Override
    protected void signalEndOfStream() {
        queue(true);
    }

    /** Reads one frame of PCM into a free input buffer, or queues the end of the stream. */
    private boolean queue(boolean endOfStream) {
        int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
        // No free input buffer within 10 ms: returns false so the base loop drains with a timeout.
        if (index < 0) {
            return false;
        }
        ByteBuffer input = mMediaCodec.getInputBuffer(index);
        input.clear();
        // Reads no more than the input buffer holds, and a negative read count is treated as 0
        // bytes.
        int length = endOfStream ? 0 : Math.max(0, mAudioRecorder.read(mBuffer, 0, Math.min(mBuffer.length, input.remaining())));
        input.put(mBuffer, 0, length);
        // Never lets a timestamp go backwards: a clock reading below the previous one reuses the
        // previous value.
        mLastPtsUs = Math.max(mLastPtsUs, System.nanoTime() / 1000);
        mMediaCodec.queueInputBuffer(index, 0, length, mLastPtsUs,
                endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        return true;
    }

    @Override
    protected void release() {
        // The codec is stopped and released before the recorder is stopped.
        super.release();
        mAudioRecorder.stop();
        mAudioRecorder.release();
    }
}
