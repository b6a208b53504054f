// Stand-in for the native audio engine (libffaud, libaedit): module handles, messages, preview clock, timeline model, renderer, all on 16-bit PCM WAV.
package com.norletix.audioedit;

import android.media.AudioAttributes;
import android.media.AudioFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** Handle registry and message helpers shared by the engine modules. */
final class Engine {
    static final AtomicLong HANDLES = new AtomicLong(0x1000);
    static final Map<Long, Object> MODULES = new ConcurrentHashMap<>();
    /** Effect id -> effect kind (13 volume, 14 fade in, 15 fade out). */
    static final Map<Integer, Integer> EFFECTS = new ConcurrentHashMap<>();
    static final AtomicInteger EFFECT_IDS = new AtomicInteger(1);

    private Engine() {
    }

    static long create(int moduleId) {
        long handle = HANDLES.incrementAndGet();
        Object module;
        switch (moduleId) {
            case AudioEditKit.MODULE_ID_TIMELINE: module = new EngineTimeline(); break;
            case AudioEditKit.MODULE_ID_COMPOSITION: module = new EngineComposition(); break;
            case AudioEditKit.MODULE_ID_PLAYER: module = new EnginePlayback(false); break;
            case AudioEditKit.MODULE_ID_WAVE_GENERATOR: module = new EngineWaveGen(); break;
            case AudioEditKit.MODULE_ID_CONVERTER: module = new EngineConverter(); break;
            // An unknown module id gets a bare Object, so get() returns null for its handle with
            // any module type, and destroy releases nothing for it.
            default: module = new Object(); break;
        }
        MODULES.put(handle, module);
        return handle;
    }

    static void destroy(long handle) {
        Object module = MODULES.remove(handle);
        if (module instanceof EnginePlayback) ((EnginePlayback) module).release();
        if (module instanceof EngineTimeline) ((EngineTimeline) module).playback.release();
        if (module instanceof EngineTask) ((EngineTask) module).cancel();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle, Class<T> type) {
        Object module = MODULES.get(handle);
        return type.isInstance(module) ? (T) module : null;
    }

    static void send(Object proxy, int what, Object obj) {
        if (proxy instanceof MsgProxy) {
            try {
                ((MsgProxy) proxy).onMsg(what, obj);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    static AudioErr err(int code, String msg) {
        AudioErr err = new AudioErr();
        err.code = code;
        err.msg = msg;
        return err;
    }
}

/** Preview clock for the single-file player and the timeline: range, volume, fades, messages. */
final class EnginePlayback {
    final boolean timeline;
    volatile Object proxy;
    String path;
    EnginePcm pcm;
    long fileDurationUs;
    double rangeStart = 0, rangeEnd = -1;
    double pos;
    float volume = 1f;
    double fadeIn, fadeOut;
    boolean prepared, playing, playWhenReady, released;
    private long lastTick;
    private Thread clock;
    private android.media.AudioTrack out;
    private boolean outFailed;
    /** Timeline mode: renders the mix on prepare. */
    EngineTimeline owner;

    EnginePlayback(boolean timeline) {
        this.timeline = timeline;
    }

    synchronized void setPath(String path) {
        this.path = path;
        prepared = false;
        pcm = null;
        try {
            fileDurationUs = EnginePcm.readHeader(path).durationUs();
        } catch (IOException e) {
            fileDurationUs = 0;
        }
    }

    double end() {
        double dur = pcm != null ? pcm.durationUs() : fileDurationUs;
        return rangeEnd <= 0 || rangeEnd > dur ? dur : rangeEnd;
    }

    double start() {
        return Math.max(0, Math.min(rangeStart, end()));
    }

    void prepare(double startUs) {
        synchronized (this) {
            prepared = false;
            playing = false;
        }
        String project;
        if (timeline) {
            synchronized (owner.project) {
                project = owner.project.toJson();
            }
        } else {
            project = null;
        }
        Thread loader = new Thread(() -> {
            EnginePcm loaded;
            try {
                // The timeline preview renders the whole project mix into memory before PREPARED
                // is sent, and single-file mode reads the whole file, so a long source delays
                // playback until loading ends.
                loaded = timeline ? EngineProject.fromJson(project).render(0, 0, -1, -1, null) : EnginePcm.read(path);
            } catch (IOException | JSONException | RuntimeException e) {
                Engine.send(proxy, Msg.ERR, Engine.err(AudioErr.CODE_LOAD_FAILURE, String.valueOf(e.getMessage())));
                return;
            }
            boolean play;
            synchronized (this) {
                if (released) return;
                pcm = loaded;
                prepared = true;
                pos = Math.max(start(), Math.min(startUs, end()));
                play = playWhenReady;
                // sent under the lock, so a play() from another thread is reported after it
                Engine.send(proxy, Msg.PREPARED, null);
            }
            if (play) play(false);
        }, "engine-prepare");
        loader.setDaemon(true);
        loader.start();
        startClock();
    }

    void play(boolean resume) {
        synchronized (this) {
            if (!prepared) {
                playWhenReady = true;
                return;
            }
            if (pos >= end()) pos = start();
            playing = true;
            playWhenReady = false;
            lastTick = System.nanoTime();
            Engine.send(proxy, timeline ? (resume ? Msg.RESUMED : Msg.PLAYED) : Msg.RESUMED, null);
        }
    }

    void pause(int what) {
        synchronized (this) {
            playing = false;
            playWhenReady = false;
        }
        Engine.send(proxy, what, null);
    }

    void seek(double us) {
        double p;
        synchronized (this) {
            pos = Math.max(start(), Math.min(us, end()));
            lastTick = System.nanoTime();
            p = pos;
        }
        Engine.send(proxy, Msg.SEEK, new double[]{p});
    }

    synchronized boolean isPlaying() {
        return playing;
    }

    synchronized void release() {
        released = true;
        playing = false;
        if (out != null) {
            try {
                out.release();
            } catch (Throwable ignored) {
            }
            out = null;
        }
    }

    private synchronized void startClock() {
        if (clock != null) return;
        clock = new Thread(this::runClock, "engine-clock");
        clock.setDaemon(true);
        clock.start();
    }

    private void runClock() {
        while (true) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
            double now;
            double dur;
            boolean completed = false;
            synchronized (this) {
                if (released) return;
                if (!playing) continue;
                long tick = System.nanoTime();
                double from = pos;
                pos = Math.min(end(), pos + (tick - lastTick) / 1000d);
                lastTick = tick;
                writeAudio(from, pos);
                if (pos >= end()) {
                    playing = false;
                    completed = true;
                }
                now = pos;
                dur = pcm.durationUs();
            }
            Engine.send(proxy, Msg.PROGRESS, timeline ? new double[]{now, dur} : new double[]{now});
            if (completed) Engine.send(proxy, Msg.FINISH, null);
        }
    }

    /** Gain at a time of the range: volume times the fade-in and fade-out ramps. */
    float gainAt(double us) {
        double g = volume;
        if (fadeIn > 0) g *= Math.max(0, Math.min(1, (us - start()) / fadeIn));
        if (fadeOut > 0) g *= Math.max(0, Math.min(1, (end() - us) / fadeOut));
        return (float) g;
    }

    private void writeAudio(double fromUs, double toUs) {
        if (outFailed || pcm == null) return;
        int a = pcm.frameAt(fromUs), b = Math.min(pcm.frames(), pcm.frameAt(toUs));
        if (b <= a) return;
        try {
            if (out == null) {
                int mask = pcm.channels() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                out = new android.media.AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                        .setAudioFormat(new AudioFormat.Builder().setSampleRate(pcm.rate).setChannelMask(mask)
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                        .setTransferMode(android.media.AudioTrack.MODE_STREAM).build();
                out.play();
            }
            int channels = Math.min(2, pcm.channels());
            short[] buf = new short[(b - a) * channels];
            for (int i = a, p = 0; i < b; i++) {
                // Only the single-file player applies its volume and fades at output; timeline
                // playback plays the rendered mix at unity because clip gains are already mixed
                // in.
                float g = timeline ? 1f : gainAt(i * 1_000_000d / pcm.rate);
                for (int c = 0; c < channels; c++) buf[p++] = EnginePcm.toShort(pcm.data[c][i] * g);
            }
            out.write(buf, 0, buf.length, android.media.AudioTrack.WRITE_NON_BLOCKING);
        } catch (Throwable t) {
            outFailed = true;
        }
    }
}

/** Clips on tracks, their trims, places, volume and fades; JSON form; rendering to PCM. */
final class EngineProject {
    static final class Clip {
        int id;
        String source;
        double trimIn, trimOut, start, sourceDuration;
        float volL = 1f, volR = 1f;
        double fadeIn, fadeOut;

        double length() {
            return Math.max(0, trimOut - trimIn);
        }

        double end() {
            return start + length();
        }
    }

    static final class Track {
        int id;
        final ArrayList<Clip> clips = new ArrayList<>();

        double end() {
            double end = 0;
            for (Clip c : clips) end = Math.max(end, c.end());
            return end;
        }

        void sort() {
            clips.sort((x, y) -> Double.compare(x.start, y.start));
        }

        /** Clips laid end to end from the first clip's place, in list order. */
        void pack() {
            if (clips.isEmpty()) return;
            double at = Double.MAX_VALUE;
            for (Clip c : clips) at = Math.min(at, c.start);
            for (Clip c : clips) {
                c.start = at;
                at = c.end();
            }
        }
    }

    final ArrayList<Track> tracks = new ArrayList<>();
    int nextTrackId = 1, nextClipId = 1;
    double rangeLeft = -1, rangeRight = -1;

    Track track(int id) {
        for (Track t : tracks) if (t.id == id) return t;
        return null;
    }

    Clip clip(int trackId, int clipId) {
        Track t = track(trackId);
        if (t != null) for (Clip c : t.clips) if (c.id == clipId) return c;
        return null;
    }

    double duration() {
        double d = 0;
        for (Track t : tracks) d = Math.max(d, t.end());
        return d;
    }

    Clip newClip(String path, double in, double out) {
        Clip c = new Clip();
        c.id = nextClipId++;
        c.source = path;
        try {
            c.sourceDuration = EnginePcm.readHeader(path).durationUs();
        } catch (IOException e) {
            c.sourceDuration = Math.max(0, out);
        }
        c.trimIn = Math.max(0, Math.min(in, c.sourceDuration));
        c.trimOut = out <= c.trimIn || out > c.sourceDuration ? c.sourceDuration : out;
        return c;
    }

    String toJson() {
        try {
            JSONObject root = new JSONObject();
            root.put("timeRange", new JSONArray().put(rangeLeft).put(rangeRight));
            JSONArray ts = new JSONArray();
            for (Track t : tracks) {
                JSONArray cs = new JSONArray();
                for (Clip c : t.clips) {
                    cs.put(new JSONObject().put("id", c.id).put("source", c.source).put("trimIn", c.trimIn)
                            .put("trimOut", c.trimOut).put("start", c.start).put("sourceDuration", c.sourceDuration)
                            .put("volume", new JSONArray().put(c.volL).put(c.volR))
                            .put("fadeIn", c.fadeIn).put("fadeOut", c.fadeOut));
                }
                ts.put(new JSONObject().put("id", t.id).put("clips", cs));
            }
            root.put("tracks", ts);
            return root.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static EngineProject fromJson(String json) throws JSONException {
        EngineProject p = new EngineProject();
        JSONObject root = new JSONObject(json);
        JSONArray range = root.optJSONArray("timeRange");
        if (range != null && range.length() == 2) {
            p.rangeLeft = range.getDouble(0);
            p.rangeRight = range.getDouble(1);
        }
        JSONArray ts = root.getJSONArray("tracks");
        for (int i = 0; i < ts.length(); i++) {
            JSONObject to = ts.getJSONObject(i);
            Track t = new Track();
            t.id = to.getInt("id");
            JSONArray cs = to.getJSONArray("clips");
            for (int j = 0; j < cs.length(); j++) {
                JSONObject co = cs.getJSONObject(j);
                Clip c = new Clip();
                c.id = co.getInt("id");
                c.source = co.getString("source");
                c.trimIn = co.getDouble("trimIn");
                c.trimOut = co.getDouble("trimOut");
                c.start = co.getDouble("start");
                c.sourceDuration = co.optDouble("sourceDuration", c.trimOut);
                JSONArray vol = co.getJSONArray("volume");
                c.volL = (float) vol.getDouble(0);
                c.volR = (float) vol.getDouble(1);
                c.fadeIn = co.optDouble("fadeIn", 0);
                c.fadeOut = co.optDouble("fadeOut", 0);
                t.clips.add(c);
                p.nextClipId = Math.max(p.nextClipId, c.id + 1);
            }
            p.tracks.add(t);
            p.nextTrackId = Math.max(p.nextTrackId, t.id + 1);
        }
        return p;
    }

    /**
     * Mixes every clip (trim, place, volume, fades) into one PCM buffer covering [fromUs, toUs)
     * of the timeline; rate/channels 0 pick the largest of the sources. Negative bounds mean the
     * whole timeline.
     */
    EnginePcm render(int rate, int channels, double fromUs, double toUs, EnginePcm.Progress progress) throws IOException {
        HashMap<String, EnginePcm> sources = new HashMap<>();
        int maxRate = 0, maxChannels = 0;
        for (Track t : tracks) {
            for (Clip c : t.clips) {
                if (!sources.containsKey(c.source)) {
                    EnginePcm pcm = EnginePcm.read(c.source);
                    sources.put(c.source, pcm);
                    maxRate = Math.max(maxRate, pcm.rate);
                    maxChannels = Math.max(maxChannels, pcm.channels());
                }
            }
        }
        if (rate <= 0) rate = maxRate > 0 ? maxRate : 44100;
        if (channels <= 0) channels = maxChannels > 0 ? Math.min(2, maxChannels) : 2;
        if (fromUs < 0) fromUs = 0;
        if (toUs < 0 || toUs > duration()) toUs = duration();
        int offset = (int) Math.round(fromUs * rate / 1e6);
        EnginePcm mix = new EnginePcm(rate, channels, Math.max(0, (int) Math.round(toUs * rate / 1e6) - offset));
        for (Map.Entry<String, EnginePcm> e : sources.entrySet()) e.setValue(e.getValue().convert(rate, channels));
        int total = 0, done = 0;
        for (Track t : tracks) total += t.clips.size();
        for (Track t : tracks) {
            for (Clip c : t.clips) {
                EnginePcm src = sources.get(c.source);
                int srcFrom = (int) Math.round(c.trimIn * rate / 1e6);
                int len = Math.min((int) Math.round(c.length() * rate / 1e6), src.frames() - srcFrom);
                int dst = (int) Math.round(c.start * rate / 1e6) - offset;
                for (int k = Math.max(0, -dst); k < len && dst + k < mix.frames(); k++) {
                    double us = k * 1e6 / rate;
                    double g = 1;
                    if (c.fadeIn > 0) g *= Math.min(1, us / c.fadeIn);
                    if (c.fadeOut > 0) g *= Math.min(1, Math.max(0, c.length() - us) / c.fadeOut);
                    for (int ch = 0; ch < channels; ch++) {
                        float v = ch == 0 ? c.volL : ch == 1 ? c.volR : (c.volL + c.volR) / 2;
                        mix.data[ch][dst + k] += (float) (src.data[ch][srcFrom + k] * g * v);
                    }
                }
                done++;
                if (progress != null && !progress.onProgress(done / (float) total)) return null;
            }
        }
        return mix;
    }
}

/** Timeline module: the project edited through keys, and its preview playback. */
final class EngineTimeline {
    final EngineProject project = new EngineProject();
    final EnginePlayback playback = new EnginePlayback(true);

    EngineTimeline() {
        playback.owner = this;
    }
}

/** Work run on a worker thread that can be cancelled. */
abstract class EngineTask {
    volatile Object proxy;
    volatile boolean cancelled;
    private Thread worker;

    void cancel() {
        cancelled = true;
    }

    synchronized void launch(Runnable work, String name) {
        cancelled = false;
        worker = new Thread(work, name);
        worker.setDaemon(true);
        worker.start();
    }

    /** 2005 progress (0..1), throttled to steps of 1%; returns false once cancelled. */
    EnginePcm.Progress progress(float from, float span) {
        final float[] last = {-1f};
        return fraction -> {
            float p = from + span * fraction;
            if (p - last[0] >= 0.01f || fraction >= 1f) {
                last[0] = p;
                Engine.send(proxy, Msg.PROGRESS, new float[]{p});
            }
            return !cancelled;
        };
    }

    /** Writes pcm to path with start/progress/finish/cancel messages. */
    void writeOut(EnginePcm pcm, String path) throws IOException {
        if (pcm == null || cancelled || !pcm.write(path, progress(0.5f, 0.5f))) {
            new File(path).delete();
            Engine.send(proxy, Msg.CANCEL, null);
        } else {
            Engine.send(proxy, Msg.FINISH, null);
        }
    }

    static boolean isWavPath(String path) {
        return path != null && path.toLowerCase(java.util.Locale.ROOT).endsWith(".wav");
    }
}

/** Composition module: renders a loaded project to a WAV file. */
final class EngineComposition extends EngineTask {
    EngineProject project;
    String outPath;
    /**
     * bitrate is kept but never read, because output here is checked to be WAV only.
     */
    int rate, channels, bitrate;

    void start() {
        launch(() -> {
            Engine.send(proxy, Msg.START, null);
            if (project == null || outPath == null || project.duration() <= 0) {
                Engine.send(proxy, Msg.ERR, Engine.err(AudioErr.CODE_PARAM_INVALID, "nothing to render"));
                return;
            }
            // Only a path ending in .wav, in any letter case, is accepted; any other output format
            // ends in an encode-init error instead of being encoded.
            if (!isWavPath(outPath)) {
                Engine.send(proxy, Msg.ERR, Engine.err(AudioErr.CODE_ENCODE_INIT_FAILURE, "only WAV output: " + outPath));
                return;
            }
            EnginePcm pcm;
            try {
                pcm = project.render(rate, channels, project.rangeLeft, project.rangeLeft >= 0 && project.rangeRight > project.rangeLeft ? project.rangeRight : -1, progress(0f, 0.5f));
            } catch (IOException e) {
                Engine.send(proxy, Msg.ERR, Engine.err(AudioErr.CODE_LOAD_FAILURE, String.valueOf(e.getMessage())));
                return;
            }
            try {
                writeOut(pcm, outPath);
            } catch (IOException e) {
                Engine.send(proxy, Msg.ERR, Engine.err(AudioErr.CODE_ENCODING_FAILURE, String.valueOf(e.getMessage())));
            }
        }, "engine-composition");
    }
}

/** Converter module: clip, reverse, resample a WAV file. */
final class EngineConverter extends EngineTask {
    String src, dst;
    double clipStart, clipEnd;
    boolean reverse;
    int rate, channels;

    void start() {
        launch(() -> {
            Engine.send(proxy, Msg.START, null);
            // As in composition, a destination that does not end in .wav fails before the source
            // is read.
            if (!isWavPath(dst)) {
                Engine.send(proxy, Msg.ERR, Engine.err(AudioErr.CODE_ENCODE_INIT_FAILURE, "only WAV output: " + dst));
                return;
            }
            EnginePcm pcm;
            try {
                pcm = EnginePcm.read(src);
            } catch (IOException e) {
                Engine.send(proxy, Msg.ERR, Engine.err(AudioErr.CODE_LOAD_FAILURE, String.valueOf(e.getMessage())));
                return;
            }
            if (clipEnd > clipStart) pcm = pcm.slice(pcm.frameAt(clipStart), pcm.frameAt(clipEnd));
            if (reverse) {
                for (float[] ch : pcm.data) {
                    for (int i = 0, j = ch.length - 1; i < j; i++, j--) {
                        float t = ch[i];
                        ch[i] = ch[j];
                        ch[j] = t;
                    }
                }
            }
            pcm = pcm.convert(rate > 0 ? rate : pcm.rate, channels > 0 ? channels : pcm.channels());
            try {
                writeOut(pcm, dst);
            } catch (IOException e) {
                Engine.send(proxy, Msg.ERR, Engine.err(AudioErr.CODE_ENCODING_FAILURE, String.valueOf(e.getMessage())));
            }
        }, "engine-converter");
    }
}

/** Wave generator module: peak of |sample| per unit of msPerUnit, per channel, 0..1. */
final class EngineWaveGen extends EngineTask {
    String path;
    boolean loaded;

    boolean load(String path) {
        this.path = path;
        try {
            EnginePcm.readHeader(path);
            loaded = true;
        } catch (IOException e) {
            loaded = false;
        }
        return loaded;
    }

    void start(long msPerUnit) {
        launch(() -> {
            EnginePcm pcm;
            try {
                if (!loaded) throw new IOException("not loaded: " + path);
                pcm = EnginePcm.read(path);
            } catch (IOException e) {
                Engine.send(proxy, Msg.ERR, Engine.err(AudioErr.CODE_LOAD_FAILURE, String.valueOf(e.getMessage())));
                return;
            }
            int unit = (int) Math.max(1, pcm.rate * Math.max(1, msPerUnit) / 1000);
            int count = (pcm.frames() + unit - 1) / unit;
            float[] left = new float[count], right = new float[count];
            EnginePcm.Progress progress = progress(0f, 1f);
            for (int u = 0; u < count; u++) {
                if (cancelled) return;
                for (int i = u * unit, end = Math.min(pcm.frames(), i + unit); i < end; i++) {
                    left[u] = Math.max(left[u], Math.abs(pcm.data[0][i]));
                    right[u] = Math.max(right[u], Math.abs(pcm.data[pcm.channels() > 1 ? 1 : 0][i]));
                }
                progress.onProgress((u + 1) / (float) count);
            }
            AudioWaveData data = new AudioWaveData();
            data.setLeft(left);
            data.setRight(right);
            data.setDataSize(count);
            data.setMsPerUnit((int) msPerUnit);
            data.setPath(path);
            Engine.send(proxy, Msg.FINISH, data);
        }, "engine-wave");
    }
}
