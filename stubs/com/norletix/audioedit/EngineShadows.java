// Stand-in for the JNI entry points of the native engine (libffaud, libaedit): Robolectric shadows of every native method, forwarding to Engine.
package com.norletix.audioedit;

import android.content.Context;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Registered in robolectric.properties (shadows=...), with the wrapper classes listed in
 * instrumentedPackages so that their System.loadLibrary calls are no-ops and their natives land here.
 */
public final class EngineShadows {
    private EngineShadows() {
    }

    private static EnginePlayback player(long h) {
        EnginePlayback p = Engine.get(h, EnginePlayback.class);
        if (p != null) return p;
        EngineTimeline t = Engine.get(h, EngineTimeline.class);
        return t != null ? t.playback : new EnginePlayback(false);
    }

    private static EngineProject project(long h) {
        EngineTimeline t = Engine.get(h, EngineTimeline.class);
        return t != null ? t.project : new EngineProject();
    }

    @Implements(value = AudioEditKit.class, isInAndroidSdk = false)
    public static class ShadowAudioEditKit {
        @Implementation
        protected static long nCreate(Context context, String extensionName, String cacheDir) {
            return Engine.HANDLES.incrementAndGet();
        }

        @Implementation
        protected static void nDestroy(long handle) {
        }

        @Implementation
        protected static long nCreateModule(long handle, int componentID) {
            return Engine.create(componentID);
        }

        @Implementation
        protected static void nDestroyModule(long handle, long componentHandle) {
            Engine.destroy(componentHandle);
        }

        @Implementation
        protected static long nGetModule(long handle, int componentID) {
            return 0L;
        }

        @Implementation
        protected static void nSetLogLevel(long logLevel) {
        }
    }

    @Implements(value = AudioUtil.class, isInAndroidSdk = false)
    public static class ShadowAudioUtil {
        @Implementation
        protected static float nCalcEncodeSize(String path, long durationUs, int channel, int sampleRate, int bitrate) {
            return (float) (durationUs / 1e6 * bitrate / 8 / (1024 * 1024));
        }

        @Implementation
        protected static void nGetAudioInfo(String path, AudioInfo info) {
            try {
                EnginePcm.Header h = EnginePcm.readHeader(path);
                set(info, "durationUs", h.durationUs());
                set(info, "bitrate", h.bitrate());
                set(info, "sampleRate", h.rate);
                set(info, "channels", h.channels);
                set(info, "sampleFmt", 1);
                set(info, "index", 0);
            } catch (IOException e) {
                // not audio the engine can read: the info stays empty
            }
        }

        private static void set(AudioInfo info, String name, Object value) {
            try {
                Field f = AudioInfo.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(info, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected static int[] nGetSupportBitrates(String fileFmt) {
            return new int[0];
        }

        @Implementation
        protected static int[] nGetSupportChannels(String fileFmt) {
            return new int[]{1, 2};
        }

        @Implementation
        protected static int[] nGetSupportSampleRates(String fileFmt) {
            return new int[]{8000, 11025, 16000, 22050, 32000, 44100, 48000};
        }

        @Implementation
        protected static boolean nIsEncodeSupport(String fileFmt) {
            return "wav".equalsIgnoreCase(fileFmt);
        }
    }

    @Implements(value = AudioDeviceUtil.class, isInAndroidSdk = false)
    public static class ShadowAudioDeviceUtil {
        @Implementation
        protected static String nAbi() {
            return System.getProperty("os.arch");
        }

        @Implementation
        protected static int nCpuCoreCount() {
            return Runtime.getRuntime().availableProcessors();
        }

        @Implementation
        protected static int nMemSize() {
            return (int) (Runtime.getRuntime().maxMemory() >> 20);
        }

        @Implementation
        protected static int nProcessorBit() {
            return 64;
        }
    }

    @Implements(value = AudioPlayer.class, isInAndroidSdk = false)
    public static class ShadowAudioPlayer {
        @Implementation
        protected static void nSetProxy(long handle, Object proxy) {
            player(handle).proxy = proxy;
        }

        @Implementation
        protected static void nSetPath(long handle, String path) {
            player(handle).setPath(path);
        }

        @Implementation
        protected static void nSetPlayRange(long handle, long startUs, long endUs) {
            EnginePlayback p = player(handle);
            synchronized (p) {
                p.rangeStart = startUs;
                p.rangeEnd = endUs;
            }
        }

        @Implementation
        protected static void nSetVolume(long handle, float volume) {
            player(handle).volume = volume;
        }

        @Implementation
        protected static void nSetFadeInDuration(long handle, long duration) {
            player(handle).fadeIn = duration;
        }

        @Implementation
        protected static void nSetFadeOutDuration(long handle, long duration) {
            player(handle).fadeOut = duration;
        }

        @Implementation
        protected static void nPrepare(long handle, long currentTime) {
            player(handle).prepare(currentTime);
        }

        @Implementation
        protected static void nPlay(long handle) {
            player(handle).play(false);
        }

        @Implementation
        protected static void nPause(long handle) {
            player(handle).pause(Msg.PAUSED);
        }

        @Implementation
        protected static void nSeekTo(long handle, long duration) {
            player(handle).seek(duration);
        }

        @Implementation
        protected static long nGetDuration(long handle) {
            return player(handle).fileDurationUs;
        }

        @Implementation
        protected static boolean nIsPlaying(long handle) {
            return player(handle).isPlaying();
        }

        @Implementation
        protected static boolean nIsSeeking(long handle) {
            return false;
        }

        @Implementation
        protected static void nSync(long handle) {
        }

        @Implementation
        protected static void nInActive(long handle) {
        }

        @Implementation
        protected static void nReActive(long handle) {
        }
    }

    @Implements(value = AudioTimeline.class, isInAndroidSdk = false)
    public static class ShadowAudioTimeline {
        @Implementation
        protected static void nPrepare(long handle, double startTimeUs) {
            player(handle).prepare(startTimeUs);
        }

        @Implementation
        protected static void nPlay(long handle) {
            player(handle).play(false);
        }

        @Implementation
        protected static void nResume(long handle) {
            player(handle).play(true);
        }

        @Implementation
        protected static void nPause(long handle) {
            player(handle).pause(Msg.PAUSED);
        }

        @Implementation
        protected static void nStop(long handle) {
            EnginePlayback p = player(handle);
            p.pause(Msg.STOPPED);
            synchronized (p) {
                p.pos = p.start();
            }
        }

        @Implementation
        protected static void nSeekTo(long handle, double timeUs) {
            player(handle).seek(timeUs);
        }

        @Implementation
        protected static boolean nIsPlaying(long handle) {
            return player(handle).isPlaying();
        }

        @Implementation
        protected static boolean nIsSeeking(long handle) {
            return false;
        }

        /** Re-renders the mix after edits, keeping the position. */
        @Implementation
        protected static void nSync(long handle) {
            EnginePlayback p = player(handle);
            if (p.prepared) p.prepare(p.pos);
        }

        @Implementation
        protected static void nInActive(long handle) {
        }

        @Implementation
        protected static void nReActive(long handle) {
        }

        @Implementation
        protected static void nRecycle(long handle) {
        }
    }

    @Implements(value = AudioComposition.class, isInAndroidSdk = false)
    public static class ShadowAudioComposition {
        private static EngineComposition comp(long h) {
            EngineComposition c = Engine.get(h, EngineComposition.class);
            return c != null ? c : new EngineComposition();
        }

        @Implementation
        protected static void nCancel(long handle) {
            comp(handle).cancel();
        }

        @Implementation
        protected static void nPrepare(long handle) {
        }

        @Implementation
        protected static void nReActive(long handle) {
        }

        @Implementation
        protected static void nInActive(long handle) {
        }

        @Implementation
        protected static void nSetChannel(long handle, int channel) {
            comp(handle).channels = channel;
        }

        @Implementation
        protected static void nSetBitrate(long handle, int bitrate) {
            comp(handle).bitrate = bitrate;
        }

        @Implementation
        protected static void nSetSampleRate(long handle, int sampleRate) {
            comp(handle).rate = sampleRate;
        }

        @Implementation
        protected static void nSetOutPath(long handle, String path) {
            comp(handle).outPath = path;
        }

        @Implementation
        protected static void nStart(long handle) {
            comp(handle).start();
        }
    }

    @Implements(value = AudioWaveGenerator.class, isInAndroidSdk = false)
    public static class ShadowAudioWaveGenerator {
        private static EngineWaveGen gen(long h) {
            EngineWaveGen g = Engine.get(h, EngineWaveGen.class);
            return g != null ? g : new EngineWaveGen();
        }

        @Implementation
        protected static void nInActive(long audioWaveId) {
        }

        @Implementation
        protected static boolean nLoad(long audioWaveId, String path) {
            return gen(audioWaveId).load(path);
        }

        @Implementation
        protected static void nReActive(long audioWaveId) {
        }

        @Implementation
        protected static void nSetProxy(long audioWaveId, Object proxy) {
            gen(audioWaveId).proxy = proxy;
        }

        @Implementation
        protected static void nStart(long audioWaveId, long timeUnitMs) {
            gen(audioWaveId).start(timeUnitMs);
        }

        @Implementation
        protected static void nStop(long audioWaveId) {
            gen(audioWaveId).cancel();
        }
    }

    @Implements(value = AudioConverter.class, isInAndroidSdk = false)
    public static class ShadowAudioConverter {
        private static EngineConverter conv(long h) {
            EngineConverter c = Engine.get(h, EngineConverter.class);
            return c != null ? c : new EngineConverter();
        }

        @Implementation
        protected static void nSetProxy(long handle, Object proxy) {
            conv(handle).proxy = proxy;
        }

        @Implementation
        protected static void nSetClip(long handle, double start, double end) {
            conv(handle).clipStart = start;
            conv(handle).clipEnd = end;
        }

        @Implementation
        protected static void nSetReverse(long handle, boolean reverse) {
            conv(handle).reverse = reverse;
        }

        @Implementation
        protected static void nSetSrcPath(long handle, String path) {
            conv(handle).src = path;
        }

        @Implementation
        protected static void nSetDstPath(long handle, String path) {
            conv(handle).dst = path;
        }

        @Implementation
        protected static void nSetSampleRate(long handle, int sampleRate) {
            conv(handle).rate = sampleRate;
        }

        @Implementation
        protected static void nSetBitrate(long handle, int bitrate) {
        }

        @Implementation
        protected static void nSetChannel(long handle, int channel) {
            conv(handle).channels = channel;
        }

        @Implementation
        protected static void nTranscode(long handle) {
            conv(handle).start();
        }

        @Implementation
        protected static void nCancel(long handle) {
            conv(handle).cancel();
        }

        @Implementation
        protected static void nInActive(long handle) {
        }

        @Implementation
        protected static void nReActive(long handle) {
        }
    }

    @Implements(value = Native.class, isInAndroidSdk = false)
    public static class ShadowNative {
        @Implementation
        protected static void nSetProxy(long ptr, Object proxy) {
            EngineTimeline t = Engine.get(ptr, EngineTimeline.class);
            if (t != null) t.playback.proxy = proxy;
            EngineComposition c = Engine.get(ptr, EngineComposition.class);
            if (c != null) c.proxy = proxy;
        }

        @Implementation
        protected static int nGenerateEffectId(int effectType, int version) {
            int id = Engine.EFFECT_IDS.getAndIncrement();
            Engine.EFFECTS.put(id, version);
            return id;
        }

        @Implementation
        protected static boolean nIsBuildInEffect(long ptr, int effectId) {
            return Engine.EFFECTS.containsKey(effectId);
        }

        @Implementation
        protected static void nLoadProject(long ptr, String json) {
            EngineComposition c = Engine.get(ptr, EngineComposition.class);
            try {
                EngineProject p = EngineProject.fromJson(json);
                if (c != null) c.project = p;
            } catch (JSONException | NullPointerException e) {
                if (c != null) {
                    c.project = null;
                    Engine.send(c.proxy, Msg.ERR, Engine.err(AudioErr.CODE_PARAM_INVALID, "bad project: " + e.getMessage()));
                }
            }
        }

        @Implementation
        protected static void nLoadProjectFile(long ptr, String path) {
        }

        @Implementation
        protected static void nSetValueInt(long ptr, int targetType, int targetId, int targetSubId, String key, int[] value) {
        }

        @Implementation
        protected static void nSetValueLong(long ptr, int targetType, int targetId, int targetSubId, String key, long[] value) {
        }

        @Implementation
        protected static void nSetValueFloat(long ptr, int trackId, int clipId, int effectId, String key, float[] value) {
            EngineProject.Clip c = project(ptr).clip(trackId, clipId);
            if (c != null && "volume".equals(key) && value.length > 0) {
                c.volL = value[0];
                c.volR = value.length > 1 ? value[1] : value[0];
            }
        }

        @Implementation
        protected static void nSetValueDouble(long ptr, int trackId, int clipId, int effectId, String key, double[] v) {
            EngineProject p = project(ptr);
            synchronized (p) {
                if (effectId != -100) {
                    EngineProject.Clip c = p.clip(trackId, clipId);
                    Integer kind = Engine.EFFECTS.get(effectId);
                    if (c == null || kind == null || !"fadeDuration".equals(key) || v.length == 0) return;
                    if (kind == KeyValue.ID_EFFECT_FADE_IN) c.fadeIn = Math.max(0, v[0]);
                    if (kind == KeyValue.ID_EFFECT_FADE_OUT) c.fadeOut = Math.max(0, v[0]);
                } else if (clipId != -100) {
                    EngineProject.Clip c = p.clip(trackId, clipId);
                    if (c == null || v.length == 0) return;
                    if ("clipTrimIn".equals(key)) {
                        c.trimIn = Math.max(0, Math.min(v[0], c.trimOut));
                    } else if ("clipTrimOut".equals(key)) {
                        c.trimOut = Math.max(c.trimIn, Math.min(v[0], c.sourceDuration));
                    } else if ("clipTrimInOut".equals(key) && v.length >= 2) {
                        c.trimIn = Math.max(0, Math.min(v[0], c.sourceDuration));
                        c.trimOut = Math.max(c.trimIn, Math.min(v[1], c.sourceDuration));
                    }
                } else if (trackId != -100) {
                    EngineProject.Track t = p.track(trackId);
                    if (t == null || !"clipSplit".equals(key) || v.length < 2) return;
                    int index = (int) v[0];
                    if (index < 0 || index >= t.clips.size()) return;
                    EngineProject.Clip c = t.clips.get(index);
                    double offset = v[1];
                    if (offset <= 0 || offset >= c.length()) return;
                    EngineProject.Clip right = p.newClip(c.source, c.trimIn + offset, c.trimOut);
                    right.start = c.start + offset;
                    right.volL = c.volL;
                    right.volR = c.volR;
                    right.fadeOut = c.fadeOut;
                    c.trimOut = c.trimIn + offset;
                    c.fadeOut = 0;
                    t.clips.add(index + 1, right);
                } else if ("timeRange".equals(key) && v.length >= 2) {
                    p.rangeLeft = v[0];
                    p.rangeRight = v[1];
                    EnginePlayback pb = player(ptr);
                    synchronized (pb) {
                        pb.rangeStart = v[0];
                        pb.rangeEnd = v[1];
                    }
                }
            }
        }

        @Implementation
        protected static void nSetValueStr(long ptr, int trackId, int clipId, int effectId, String key, String[] value) {
            EngineProject.Clip c = project(ptr).clip(trackId, clipId);
            if (c != null && "clipSource".equals(key) && value.length > 0) {
                c.source = value[0];
                try {
                    c.sourceDuration = EnginePcm.readHeader(value[0]).durationUs();
                } catch (IOException e) {
                    // unreadable: reported when the timeline is prepared or rendered
                }
            }
        }

        @Implementation
        protected static void nGetValue(long ptr, int trackId, int clipId, int effectId, String key, Object receiver, boolean copy) {
            nGetValueWithExtraParam(ptr, trackId, clipId, effectId, key, receiver, copy, 0);
        }

        @Implementation
        protected static void nGetValueWithExtraParams(long ptr, int trackId, int clipId, int effectId, String key, Object receiver, boolean copy, double extra, String contextId) {
            nGetValueWithExtraParam(ptr, trackId, clipId, effectId, key, receiver, copy, extra);
        }

        @Implementation
        protected static void nGetValueWithExtraParam(long ptr, int trackId, int clipId, int effectId, String key, Object receiver, boolean copy, double extra) {
            Value value;
            EngineProject p = project(ptr);
            synchronized (p) {
                value = read(ptr, p, trackId, clipId, effectId, key, extra);
            }
            if (value != null && receiver instanceof KeyValue.ValueReceiver) ((KeyValue.ValueReceiver) receiver).value = value;
        }

        private static Value read(long ptr, EngineProject p, int trackId, int clipId, int effectId, String key, double extra) {
            if (effectId != -100) {
                EngineProject.Clip c = p.clip(trackId, clipId);
                Integer kind = Engine.EFFECTS.get(effectId);
                if (c == null || kind == null) return null;
                if ("volume".equals(key) && kind == KeyValue.ID_EFFECT_VOLUME) return new ValueF(key, new float[]{c.volL, c.volR});
                if ("fadeDuration".equals(key) && kind != KeyValue.ID_EFFECT_VOLUME)
                    return new ValueD(key, new double[]{kind == KeyValue.ID_EFFECT_FADE_IN ? c.fadeIn : c.fadeOut, 0, 0});
                return null;
            }
            if (clipId != -100) {
                EngineProject.Track t = p.track(trackId);
                EngineProject.Clip c = p.clip(trackId, clipId);
                if (c == null) return null;
                switch (key) {
                    case "lifeTime": return new ValueD(key, new double[]{c.start, c.end()});
                    case "index": return new ValueI(key, new int[]{t.clips.indexOf(c)});
                    case "clipSource": return new ValueS(key, new String[]{c.source});
                    case "clipTrimInOut": return new ValueD(key, new double[]{c.trimIn, c.trimOut});
                    case "clipSourceDuration": return new ValueD(key, new double[]{c.sourceDuration});
                    default: return null;
                }
            }
            if (trackId != -100) {
                EngineProject.Track t = p.track(trackId);
                if (t == null) return null;
                switch (key) {
                    case "clipCount": return new ValueI(key, new int[]{t.clips.size()});
                    case "duration": return new ValueD(key, new double[]{t.end()});
                    case "index": return new ValueI(key, new int[]{p.tracks.indexOf(t)});
                    case "clipId": {
                        int i = (int) extra;
                        return i < 0 || i >= t.clips.size() ? null : new ValueO(key, new Object[]{new AudioClipID(t.clips.get(i).id, t.id)});
                    }
                    case "clipIdAtTime":
                        for (EngineProject.Clip c : t.clips)
                            if (extra >= c.start && extra < c.end()) return new ValueO(key, new Object[]{new AudioClipID(c.id, t.id)});
                        return null;
                    case "spaceBehindTime":
                    case "moveClipSpaceAtTime": {
                        double next = 1e15;
                        for (EngineProject.Clip c : t.clips) {
                            if (extra >= c.start && extra < c.end()) return new ValueD(key, new double[]{0});
                            if (c.start > extra) next = Math.min(next, c.start);
                        }
                        return new ValueD(key, new double[]{next - extra});
                    }
                    default: return null;
                }
            }
            switch (key) {
                case "duration": return new ValueD(key, new double[]{p.duration()});
                case "trackCount": return new ValueI(key, new int[]{p.tracks.size()});
                case "aTrackId": {
                    int i = (int) extra;
                    return i < 0 || i >= p.tracks.size() ? null : new ValueO(key, new Object[]{new AudioTrackID(p.tracks.get(i).id)});
                }
                case "currentTime": return new ValueD(key, new double[]{player(ptr).pos});
                case "timeRange": return new ValueD(key, new double[]{p.rangeLeft, p.rangeRight});
                default: return null;
            }
        }

        @Implementation
        protected static int nAddClip(long ptr, int trackId, String filePath, double start, double end, double clipStart) {
            EngineProject p = project(ptr);
            synchronized (p) {
                EngineProject.Track t = p.track(trackId);
                if (t == null) return -1;
                EngineProject.Clip c = p.newClip(filePath, start, end);
                c.start = Math.max(0, clipStart);
                t.clips.add(c);
                t.sort();
                return c.id;
            }
        }

        @Implementation
        protected static int nAppendClip(long ptr, int trackId, String filePath, double start, double end) {
            EngineProject p = project(ptr);
            synchronized (p) {
                EngineProject.Track t = p.track(trackId);
                if (t == null) return -1;
                EngineProject.Clip c = p.newClip(filePath, start, end);
                c.start = t.end();
                t.clips.add(c);
                return c.id;
            }
        }

        @Implementation
        protected static int nInsertClip(long ptr, int trackId, String filePath, double start, double end, int insertPoint) {
            EngineProject p = project(ptr);
            synchronized (p) {
                EngineProject.Track t = p.track(trackId);
                if (t == null) return -1;
                EngineProject.Clip c = p.newClip(filePath, start, end);
                int index = Math.max(0, Math.min(insertPoint, t.clips.size()));
                c.start = index == 0 ? 0 : t.clips.get(index - 1).end();
                for (int i = index; i < t.clips.size(); i++) t.clips.get(i).start += c.length();
                t.clips.add(index, c);
                return c.id;
            }
        }

        @Implementation
        protected static int nInsertTrack(long ptr, int trackIndex) {
            EngineProject p = project(ptr);
            synchronized (p) {
                EngineProject.Track t = new EngineProject.Track();
                t.id = p.nextTrackId++;
                p.tracks.add(Math.max(0, Math.min(trackIndex, p.tracks.size())), t);
                return t.id;
            }
        }

        @Implementation
        protected static int nAppendTrack(long ptr) {
            return nInsertTrack(ptr, Integer.MAX_VALUE);
        }

        private static void moveToIndex(long ptr, int trackId, int from, int to) {
            EngineProject p = project(ptr);
            synchronized (p) {
                EngineProject.Track t = p.track(trackId);
                if (t == null || from < 0 || from >= t.clips.size()) return;
                EngineProject.Clip c = t.clips.remove(from);
                t.clips.add(Math.max(0, Math.min(to, t.clips.size())), c);
                t.pack();
            }
        }

        private static int indexOf(long ptr, int trackId, int clipId) {
            EngineProject p = project(ptr);
            EngineProject.Track t = p.track(trackId);
            return t == null ? -1 : t.clips.indexOf(p.clip(trackId, clipId));
        }

        @Implementation
        protected static void nMoveClipIdToIndex(long ptr, int srcTrackId, int srcClipId, int targetIndex) {
            moveToIndex(ptr, srcTrackId, indexOf(ptr, srcTrackId, srcClipId), targetIndex);
        }

        @Implementation
        protected static void nMoveClipIndexToIndex(long ptr, int srcTrackId, int srcClipIndex, int targetIndex) {
            moveToIndex(ptr, srcTrackId, srcClipIndex, targetIndex);
        }

        private static void moveToTime(long ptr, int trackId, int index, double time) {
            EngineProject p = project(ptr);
            synchronized (p) {
                EngineProject.Track t = p.track(trackId);
                if (t == null || index < 0 || index >= t.clips.size()) return;
                t.clips.get(index).start = Math.max(0, time);
                t.sort();
            }
        }

        @Implementation
        protected static void nMoveClipIdToTime(long ptr, int srcTrackId, int srcClipId, double targetTime) {
            moveToTime(ptr, srcTrackId, indexOf(ptr, srcTrackId, srcClipId), targetTime);
        }

        @Implementation
        protected static void nMoveClipIndexToTime(long ptr, int srcTrackId, int srcClipIndex, double targetTime) {
            moveToTime(ptr, srcTrackId, srcClipIndex, targetTime);
        }

        @Implementation
        protected static void nMoveTrackIndexToIndex(long ptr, int srcTrackIndex, int targetIndex) {
        }

        @Implementation
        protected static void nMoveTrackIdToIndex(long ptr, int srcTrackId, int targetIndex) {
        }

        /** addFiller (true) leaves the gap; otherwise the later clips move left to close it. */
        private static void removeAt(long ptr, int trackId, int index, boolean addFiller) {
            EngineProject p = project(ptr);
            synchronized (p) {
                EngineProject.Track t = p.track(trackId);
                if (t == null || index < 0 || index >= t.clips.size()) return;
                EngineProject.Clip c = t.clips.remove(index);
                if (!addFiller) for (int i = index; i < t.clips.size(); i++) t.clips.get(i).start -= c.length();
            }
        }

        @Implementation
        protected static void nRemoveClipId(long ptr, int srcTrackId, int srcClipId, boolean canRemoveLayout) {
            removeAt(ptr, srcTrackId, indexOf(ptr, srcTrackId, srcClipId), canRemoveLayout);
        }

        @Implementation
        protected static void nRemoveClipIndex(long ptr, int srcTrackId, int srcClipIndex, boolean canRemoveLayout) {
            removeAt(ptr, srcTrackId, srcClipIndex, canRemoveLayout);
        }

        @Implementation
        protected static void nRemoveClipRange(long ptr, int srcTrackId, double startTime, double endTime, boolean canRemoveLayout) {
        }

        @Implementation
        protected static void nRemoveTrackId(long ptr, int trackId) {
            EngineProject p = project(ptr);
            synchronized (p) {
                p.tracks.remove(p.track(trackId));
            }
        }

        @Implementation
        protected static void nRemoveTrackIndex(long ptr, int trackIndex) {
            EngineProject p = project(ptr);
            synchronized (p) {
                if (trackIndex >= 0 && trackIndex < p.tracks.size()) p.tracks.remove(trackIndex);
            }
        }

        @Implementation
        protected static int nAddEffect(long ptr, int trackId, int targetId, int targetType, int effectType, long effectId) {
            return (int) effectId;
        }

        @Implementation
        protected static void nRemoveEffect(long ptr, int trackId, int targetId, int effectId) {
        }

        @Implementation
        protected static String nExportProject(long ptr) {
            EngineProject p = project(ptr);
            synchronized (p) {
                return p.toJson();
            }
        }

        @Implementation
        protected static boolean nExportProjectToFile(long ptr, String path) {
            return false;
        }
    }
}
