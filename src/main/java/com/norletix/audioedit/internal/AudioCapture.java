/*
 * Records 16-bit PCM from the microphone through AudioRecord in fixed-size frames. The constructor
 * sets the channel layout and frame size, then caps the requested rate at the highest probed rate
 * the device accepts. prepare tries each audio source until one initializes; start, readFrame and
 * stop work only after it succeeds, and destroy releases the recorder. The volatile mIsPrepared
 * flag gates every call, so a failed start or a destroy makes later calls return early.
 */
package com.norletix.audioedit.internal;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint("MissingPermission")
final class AudioCapture {
    /**
     * Probed from highest to lowest; the first rate that getMinBufferSize accepts becomes the cap.
     */
    private static final int[] DETECT_SAMPLE_RATES = new int[]{192000, 176400, 96000, 88200, 64000, 48000};
    /**
     * prepare tries these in order and keeps the first recorder that reaches STATE_INITIALIZED.
     */
    private static final int[] AUDIO_SOURCE = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION};
    private static final int FRAMES_PER_BUFFER = 10;
    private AudioRecord mRecord;
    private int mSampleFmt = AudioFormat.ENCODING_PCM_16BIT;
    private int mSampleRate = 44100;
    private int mChannelType = AudioFormat.CHANNEL_IN_MONO;
    private int mSamplePerFrame = 1024;
    private volatile boolean mIsPrepared = false;
    private ByteBuffer mFrameBuf;
    private final int mPerFrameByteSize;

    public AudioCapture(int sampleSize, int sampleRate, int channelCount, int samplePerFrame) {
        mSampleFmt = AudioFormat.ENCODING_PCM_16BIT;
        if (channelCount == 1) {
            mChannelType = AudioFormat.CHANNEL_IN_MONO;
        } else {
            mChannelType = AudioFormat.CHANNEL_IN_STEREO;
        }
        mSamplePerFrame = samplePerFrame;
        // Two bytes per 16-bit sample: with 1024 samples per frame and 2 channels, a frame is 1024
        // × 2 × 2 = 4096 bytes.
        mPerFrameByteSize = samplePerFrame * channelCount * 2;

        // Must run after mChannelType is set, because the probe passes it to getMinBufferSize.
        int maxSampleRate = detectSupportMaxSampleRate();

        mSampleRate = sampleRate;
        // Only caps downward: a request for 48000 with a cap of 96000 keeps 48000, while a request
        // for 192000 becomes 96000.
        if (sampleRate > maxSampleRate) {
            mSampleRate = maxSampleRate;
        }
    }

    private int calcBufferSize() {
        // Twice the platform minimum. With 1024 samples per frame and a minimum of 8192, minSize
        // is 16384, which exceeds 10240, so the result is (16 + 1) × 1024 × 2 = 34816.
        int minSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelType, mSampleFmt) * 2;
        int bufferSizeInBytes = mSamplePerFrame * FRAMES_PER_BUFFER;
        if (bufferSizeInBytes < minSize) {
            bufferSizeInBytes = ((minSize / mSamplePerFrame) + 1) * mSamplePerFrame * 2;
        }
        return bufferSizeInBytes;
    }

    private int detectSupportMaxSampleRate() {
        int sampleRate = -1;
        for (int i = 0; i < DETECT_SAMPLE_RATES.length; i++) {
            sampleRate = DETECT_SAMPLE_RATES[i];
            int size = AudioRecord.getMinBufferSize(sampleRate, mChannelType, mSampleFmt);
            if (size != AudioRecord.ERROR_BAD_VALUE && size != AudioRecord.ERROR) {
                break;
            }
            // The sentinel is reset after each failed probe, so if none passes the 44100 fallback
            // applies.
            sampleRate = -1;
        }
        if (sampleRate == -1) {
            sampleRate = 44100;
        }
        return sampleRate;
    }

    private void releaseRecord(AudioRecord record) {
        if (record == null) return;
        // If stop throws IllegalStateException, the catch logs it and release is not reached.
        try {
            record.stop();
            record.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        // Cleared first, so start, stop and readFrame return early; mRecord itself is kept.
        mIsPrepared = false;
        releaseRecord(mRecord);
    }

    public int getFrameByteSize() {
        return mPerFrameByteSize;
    }

    public boolean prepare() {
        // Computed once and reused for every source tried.
        int bufferSizeByte = calcBufferSize();
        AudioRecord record = null;

        for (int i = 0; i < AUDIO_SOURCE.length; i++) {
            try {
                record = new AudioRecord(AUDIO_SOURCE[i], mSampleRate, mChannelType, mSampleFmt, bufferSizeByte);
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    record.release();
                    record = null;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                releaseRecord(record);
                record = null;
            }
            if (record != null) {
                break;
            }
        }

        mRecord = record;
        mIsPrepared = mRecord != null;
        return mIsPrepared;
    }

    /**
     * Returns the byte count from AudioRecord.read, or 0 if not prepared or read threw. buf is
     * filled only on a full frame, so callers should compare the result with getFrameByteSize; buf
     * must hold at least that many bytes.
     */
    public int readFrame(byte[] buf) {
        if (!mIsPrepared) return 0;
        int realReadBytesSize = 0;
        if (mFrameBuf == null) {
            mFrameBuf = ByteBuffer.allocateDirect(mPerFrameByteSize);
        }
        try {
            realReadBytesSize = mRecord.read(mFrameBuf, mPerFrameByteSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (realReadBytesSize >= mPerFrameByteSize) {
            ((Buffer) mFrameBuf).position(realReadBytesSize);
            ((Buffer) mFrameBuf).flip();
            mFrameBuf.get(buf, 0, realReadBytesSize);
        }
        return realReadBytesSize;
    }

    public void start() {
        if (!mIsPrepared) return;
        // Raises the priority of whichever thread calls start.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        try {
            mRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // A failed start leaves the recorder stopped or released and the flag cleared, so
            // prepare must run again.
            mIsPrepared = false;
            releaseRecord(mRecord);
        }
    }

    /**
     * Keeps mRecord and the flag, so a later start resumes the same recorder.
     */
    public void stop() {
        if (!mIsPrepared) return;
        try {
            mRecord.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
