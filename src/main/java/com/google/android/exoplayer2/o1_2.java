package com.google.android.exoplayer2;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.video.VideoSize;
import java.util.List;
import javax.annotation.Nonnull;
import javax.annotation.meta.When;

/**
 * Shrunk ExoPlayer 2 names the decompiled code uses: o1_2 = Player, a_2 = Player.Commands,
 * c_2 = Player.PositionInfo, b_2 = Player.Listener under its shrunk method names. {@link Bridge}
 * hands a real player's callbacks to a b_2. The listener's parameters are of unknown nullability
 * (the package defaults to non-null), as its implementers declare them either way.
 */
public interface o1_2 {

    final class a_2 {
        public final Player.Commands commands;

        public a_2(Player.Commands commands) {
            this.commands = commands;
        }
    }

    final class c_2 {
        public final Player.PositionInfo info;

        public c_2(Player.PositionInfo info) {
            this.info = info;
        }
    }

    interface b_2 {
        /** onIsPlayingChanged */
        default void E(boolean isPlaying) {}
        /** onRepeatModeChanged */
        default void F(int repeatMode) {}
        /** onTracksChanged */
        default void J(@Nonnull(when = When.UNKNOWN) Tracks tracks) {}
        /** onIsLoadingChanged */
        default void L(boolean isLoading) {}
        /** onAvailableCommandsChanged */
        default void N(@Nonnull(when = When.UNKNOWN) a_2 commands) {}
        /** onPlayWhenReadyChanged */
        default void P(int reason, boolean playWhenReady) {}
        /** onVolumeChanged */
        default void Q(float volume) {}
        /** onPlaybackStateChanged */
        default void V(int state) {}
        /** onDeviceInfoChanged */
        default void W(@Nonnull(when = When.UNKNOWN) DeviceInfo info) {}
        /** onPositionDiscontinuity */
        default void X(int reason, @Nonnull(when = When.UNKNOWN) c_2 oldPosition, @Nonnull(when = When.UNKNOWN) c_2 newPosition) {}
        /** onMediaMetadataChanged */
        default void Z(@Nonnull(when = When.UNKNOWN) MediaMetadata metadata) {}
        /** onVideoSizeChanged */
        default void b(@Nonnull(when = When.UNKNOWN) VideoSize size) {}
        /** onSkipSilenceEnabledChanged */
        default void c(boolean enabled) {}
        /** onSeekProcessed */
        default void e() {}
        /** onPlaybackSuppressionReasonChanged */
        default void e0(int reason) {}
        /** onRenderedFirstFrame */
        default void f0() {}
        /** onPlayerError */
        default void i(@Nonnull(when = When.UNKNOWN) PlaybackException error) {}
        /** onCues */
        default void j(@Nonnull(when = When.UNKNOWN) CueGroup cues) {}
        /** onAudioSessionIdChanged */
        default void j0(int id) {}
        /** onMediaItemTransition */
        default void k0(@Nonnull(when = When.UNKNOWN) MediaItem item, int reason) {}
        /** onCues (@Nonnull(when = When.UNKNOWN) list) */
        default void n0(@Nonnull(when = When.UNKNOWN) List<?> cues) {}
        /** onMetadata */
        default void o(@Nonnull(when = When.UNKNOWN) Metadata metadata) {}
        /** onDeviceVolumeChanged */
        default void p0(int volume, boolean muted) {}
        /** onPlayerErrorChanged */
        default void r0(@Nonnull(when = When.UNKNOWN) ExoPlaybackException error) {}
        /** onShuffleModeEnabledChanged */
        default void s() {}
        /** onLoadingChanged */
        default void w() {}
        /** onSurfaceSizeChanged */
        default void x0(int width, int height) {}
        /** onPlaybackParametersChanged */
        default void y0(@Nonnull(when = When.UNKNOWN) PlaybackParameters parameters) {}
    }

    /** A real Player.Listener that forwards the callbacks the app acts on to a b_2. */
    final class Bridge implements Player.Listener {
        public final b_2 target;

        public Bridge(b_2 target) {
            this.target = target;
        }

        public static ExoPlayer newPlayer(android.content.Context context) {
            return new ExoPlayer.Builder(context).build();
        }

        public void attach(Player player) {
            player.addListener(this);
        }

        public void detach(Player player) {
            player.removeListener(this);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            target.E(isPlaying);
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            target.V(state);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            target.i(error);
        }

        @Override
        public void onMediaItemTransition(MediaItem item, int reason) {
            target.k0(item, reason);
        }
    }
}
