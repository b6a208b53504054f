/*
 * Wraps one AudioPlayer that can be swapped out, and keeps listeners, volume, fades and play range
 * so they carry over to each new player. setPath throws away the current player, asks AudioEditKit
 * for a fresh one, replays all cached settings into it and only then hands it the path. Every read
 * or use of mPlayer happens under mLock. Until setPath has been called, or after destroy, control
 * calls do nothing and queries return 0 or false.
 */
package com.norletix.audioedit;

public final class AudioPlayerExt {
    /**
     * Zero-length array used only as the monitor that guards mPlayer; it is never read as data.
     */
    private final byte[] mLock = new byte[0];
    private AudioPlayer mPlayer;
    private AudioPlayer.OnStateListener mStateListener;
    private AudioPlayer.OnCurrentTimeListener mCurrentListener;
    private AudioPlayer.OnPlayCompleteListener mCompleteListener;
    private AudioPlayer.OnErrorListener mErrorListener;
    /**
     * Cached play range, replayed into each player that setPath creates; with the defaults,
     * setPlayRangeUs(0, 0) is what a new player receives.
     */
    private long mPlayStartUs = 0;
    private long mPlayEndUs = 0;
    private long mFadeInDurationUs = 0;
    private long mFadeOutDurationUs = 0;
    /**
     * Default volume 1.0 is applied to a new player unless setVolume has been called first.
     */
    private float mVolume = 1.f;

    public void setStateListener(AudioPlayer.OnStateListener listener) {
        // The field is stored even when there is no player yet, so a player created later by
        // setPath picks this listener up.
        mStateListener = listener;
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.setStateListener(listener);
        }
    }

    public void setCurrentTimeListener(AudioPlayer.OnCurrentTimeListener listener) {
        mCurrentListener = listener;
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.setCurrentTimeListener(listener);
        }
    }

    public void setPlayCompleteListener(AudioPlayer.OnPlayCompleteListener listener) {
        mCompleteListener = listener;
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.setPlayCompleteListener(listener);
        }
    }

    public void setErrorListener(AudioPlayer.OnErrorListener listener) {
        mErrorListener = listener;
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.setErrorListener(listener);
        }
    }

    public void setPath(String path) {
        synchronized (mLock) {
            // The old player is paused and removed from AudioEditKit before a new one is created,
            // so this wrapper never holds two players.
            destroyInner();
            mPlayer = AudioEditKit.getInstance().createPlayer();
            // All cached settings go in before setPath(path), so the new player is fully
            // configured before its source is set.
            mPlayer.setStateListener(mStateListener);
            mPlayer.setCurrentTimeListener(mCurrentListener);
            mPlayer.setPlayCompleteListener(mCompleteListener);
            mPlayer.setErrorListener(mErrorListener);
            mPlayer.setVolume(mVolume);
            mPlayer.setFadeInDurationUs(mFadeInDurationUs);
            mPlayer.setFadeOutDurationUs(mFadeOutDurationUs);
            mPlayer.setPlayRangeUs(mPlayStartUs, mPlayEndUs);
            mPlayer.setPath(path);
        }
    }

    public void setPlayRangeUs(long startUs, long endUs) {
        mPlayStartUs = startUs;
        mPlayEndUs = endUs;
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.setPlayRangeUs(startUs, endUs);
        }
    }

    public void destroy() {
        synchronized (mLock) {
            destroyInner();
            // Listeners are cleared but volume, fades and range stay cached, so a later setPath
            // builds a player without callbacks but with the old settings.
            mStateListener = null;
            mCurrentListener = null;
            mCompleteListener = null;
            mErrorListener = null;
        }
    }

    private void destroyInner() {
        if (mPlayer != null) {
            // Pausing before removal stops output from a player this wrapper no longer tracks.
            mPlayer.pause();
            AudioEditKit.getInstance().remove(mPlayer);
            mPlayer = null;
        }
    }

    public long getDurationUs() {
        synchronized (mLock) {
            // Returns 0 when no path has been set or after destroy.
            return mPlayer != null ? mPlayer.getDurationUs() : 0L;
        }
    }

    public void inActive() {
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.inActive();
        }
    }

    public boolean isPlaying() {
        synchronized (mLock) {
            return mPlayer != null && mPlayer.isPlaying();
        }
    }

    public boolean isSeeking() {
        synchronized (mLock) {
            return mPlayer != null && mPlayer.isSeeking();
        }
    }

    public void pause() {
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.pause();
        }
    }

    public void play() {
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.play();
        }
    }

    public void prepare() {
        // Same as preparing from time 0.
        prepare(0);
    }

    public void prepare(long startUs) {
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.prepare(startUs);
        }
    }

    public void reActive() {
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.reActive();
        }
    }

    public void seekTo(long timeUs) {
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.seekTo(timeUs);
        }
    }

    public void sync() {
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.sync();
        }
    }

    public void setVolume(float volume) {
        // Cached so the next player created by setPath starts at this volume.
        mVolume = volume;
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.setVolume(volume);
        }
    }

    public void setFadeInDurationUs(long durationUs) {
        mFadeInDurationUs = durationUs;
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.setFadeInDurationUs(durationUs);
        }
    }

    public void setFadeOutDurationUs(long durationUs) {
        mFadeOutDurationUs = durationUs;
        synchronized (mLock) {
            if (mPlayer != null)
                mPlayer.setFadeOutDurationUs(durationUs);
        }
    }
}
