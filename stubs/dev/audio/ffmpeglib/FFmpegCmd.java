// Stand-in for the FFmpeg command library (native ffmpeg): runs the audio commands the app builds on 16-bit PCM WAV.
package dev.audio.ffmpeglib;

import com.norletix.audioedit.EnginePcm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Understands `-y`, `-ss`/`-t` before an `-i`, `-filter_complex` with the filters atrim, asetpts,
 * anull, aformat, aresample, volume, afade, areverse, adelay, concat, amix and acrossfade,
 * `-map`, `-ar`, `-ac`, and a WAV output path as the last argument. Exit codes: 0 done, 1 error,
 * 255 cancelled.
 */
public final class FFmpegCmd {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_CANCEL = 255;

    private static volatile boolean cancelled;

    private FFmpegCmd() {
    }

    /** Progress of the output being written, 0..1. */
    public interface OnProgressListener {
        void onProgress(float progress);
    }

    /** Stops the command that is running; it returns RESULT_CANCEL. */
    public static void cancel() {
        cancelled = true;
    }

    /** Runs one command synchronously. */
    public static synchronized int exec(String[] cmd, OnProgressListener listener) {
        cancelled = false;
        try {
            return run(cmd, listener);
        } catch (IOException | RuntimeException e) {
            System.err.println("ffmpeg: " + e);
            return RESULT_ERROR;
        }
    }

    private static int run(String[] cmd, OnProgressListener listener) throws IOException {
        List<EnginePcm> inputs = new ArrayList<>();
        String graph = null, map = null, output = null;
        double ss = -1, t = -1;
        int rate = 0, channels = 0;
        for (int i = 0; i < cmd.length; i++) {
            String a = cmd[i];
            boolean hasValue = i + 1 < cmd.length;
            switch (a) {
                // The -n flag is ignored in this stub, so an existing output is still overwritten,
                // unlike ffmpeg, where -n refuses to overwrite.
                case "-y": case "-n": case "-vn": case "-hide_banner": case "-nostdin":
                    break;
                case "-i": {
                    EnginePcm in = EnginePcm.read(cmd[++i]);
                    if (ss >= 0 || t >= 0) {
                        int from = ss >= 0 ? in.frameAt(ss * 1e6) : 0;
                        in = in.slice(from, t >= 0 ? from + in.frameAt(t * 1e6) : in.frames());
                    }
                    inputs.add(in);
                    ss = -1;
                    t = -1;
                    break;
                }
                // An -ss or -t that no later -i follows is dropped in this stub, unlike ffmpeg,
                // which applies it as an output seek or duration.
                case "-ss": ss = Double.parseDouble(cmd[++i]); break;
                case "-t": t = Double.parseDouble(cmd[++i]); break;
                case "-filter_complex": graph = cmd[++i]; break;
                case "-map": map = cmd[++i]; break;
                case "-ar": rate = Integer.parseInt(cmd[++i]); break;
                case "-ac": channels = Integer.parseInt(cmd[++i]); break;
                default:
                    // Any other option is skipped together with the argument after it, unlike
                    // ffmpeg, which acts on known options and rejects unknown ones.
                    if (a.startsWith("-") && hasValue) i++;
                    else output = a;
            }
        }
        if (inputs.isEmpty() || output == null) return RESULT_ERROR;
        // Only a .wav output is written in this stub, while ffmpeg picks the output format from
        // the extension.
        if (!output.toLowerCase(Locale.ROOT).endsWith(".wav")) return RESULT_ERROR;
        EnginePcm result = inputs.get(0);
        if (graph != null) {
            Map<String, EnginePcm> labels = filter(graph, inputs);
            if (labels == null) return RESULT_CANCEL;
            result = labels.get(map != null ? map.replace("[", "").replace("]", "") : "");
            if (result == null) return RESULT_ERROR;
        }
        if (rate > 0 || channels > 0) result = result.convert(rate > 0 ? rate : result.rate, channels > 0 ? channels : result.channels());
        boolean done = result.write(output, fraction -> {
            if (listener != null) listener.onProgress(fraction);
            return !cancelled;
        });
        return done ? RESULT_OK : RESULT_CANCEL;
    }

    /** Runs the filter graph; returns the labelled outputs, or null when cancelled. */
    private static Map<String, EnginePcm> filter(String graph, List<EnginePcm> inputs) {
        // "" holds the last chain's output, for a command without -map
        Map<String, EnginePcm> labels = new HashMap<>();
        for (String chain : graph.split(";")) {
            chain = chain.trim();
            if (chain.isEmpty()) continue;
            if (cancelled) return null;
            List<EnginePcm> streams = new ArrayList<>();
            while (chain.startsWith("[")) {
                int end = chain.indexOf(']');
                String label = chain.substring(1, end);
                chain = chain.substring(end + 1).trim();
                EnginePcm s = labels.remove(label);
                if (s == null) s = inputs.get(Integer.parseInt(label.split(":")[0]));
                streams.add(s);
            }
            List<String> outs = new ArrayList<>();
            while (chain.endsWith("]")) {
                int start = chain.lastIndexOf('[');
                outs.add(0, chain.substring(start + 1, chain.length() - 1));
                chain = chain.substring(0, start).trim();
            }
            EnginePcm current = null;
            for (String f : chain.split(",")) {
                if (current != null) streams = new ArrayList<>(List.of(current));
                current = apply(f.trim(), streams);
            }
            labels.put("", current);
            if (!outs.isEmpty()) labels.put(outs.get(0), current);
        }
        return labels;
    }

    private static Map<String, String> args(String filter, String positional) {
        Map<String, String> m = new LinkedHashMap<>();
        int eq = filter.indexOf('=');
        if (eq < 0) return m;
        String[] parts = filter.substring(eq + 1).split(":");
        String[] names = positional.isEmpty() ? new String[0] : positional.split(",");
        for (int i = 0; i < parts.length; i++) {
            int e = parts[i].indexOf('=');
            if (e > 0) m.put(parts[i].substring(0, e), parts[i].substring(e + 1));
            else if (i < names.length) m.put(names[i], parts[i]);
        }
        return m;
    }

    private static double num(Map<String, String> a, String key, String alt, double def) {
        String v = a.containsKey(key) ? a.get(key) : a.get(alt);
        return v == null ? def : Double.parseDouble(v);
    }

    private static EnginePcm apply(String filter, List<EnginePcm> in) {
        String name = filter.contains("=") ? filter.substring(0, filter.indexOf('=')) : filter;
        EnginePcm a = in.get(0);
        switch (name) {
            case "anull": case "asetpts":
                return a;
            case "atrim": {
                Map<String, String> m = args(filter, "start,end");
                double start = num(m, "start", "start_time", 0);
                double end = m.containsKey("duration") ? start + num(m, "duration", "", 0) : num(m, "end", "end_time", a.durationUs() / 1e6);
                return a.slice(a.frameAt(start * 1e6), a.frameAt(end * 1e6));
            }
            case "aformat": {
                Map<String, String> m = args(filter, "sample_fmts");
                int rate = m.containsKey("sample_rates") ? Integer.parseInt(m.get("sample_rates").split("\\|")[0]) : a.rate;
                String layout = m.get("channel_layouts");
                // Any channel layout other than mono becomes two channels here, while ffmpeg also
                // supports layouts with more channels.
                int ch = layout == null ? a.channels() : layout.startsWith("mono") ? 1 : 2;
                return a.convert(rate, ch);
            }
            case "aresample":
                return a.convert((int) num(args(filter, "sample_rate"), "sample_rate", "osr", a.rate), a.channels());
            case "volume": {
                // Only a plain number is read as the gain here, unlike ffmpeg, which also accepts
                // expressions and values in dB.
                float v = (float) num(args(filter, "volume"), "volume", "", 1);
                EnginePcm out = a.slice(0, a.frames());
                for (float[] ch : out.data) for (int i = 0; i < ch.length; i++) ch[i] *= v;
                return out;
            }
            case "afade": {
                Map<String, String> m = args(filter, "t,ss,d");
                boolean fadeIn = !"out".equals(m.getOrDefault("t", m.getOrDefault("type", "in")));
                double st = num(m, "st", "start_time", 0), d = num(m, "d", "duration", 1);
                EnginePcm out = a.slice(0, a.frames());
                int s = out.frameAt(st * 1e6), n = Math.max(1, out.frameAt(d * 1e6));
                for (float[] ch : out.data) {
                    for (int i = 0; i < ch.length; i++) {
                        double g = fadeIn ? (i < s ? 0 : Math.min(1, (i - s) / (double) n))
                                : (i < s ? 1 : Math.max(0, 1 - (i - s) / (double) n));
                        ch[i] *= g;
                    }
                }
                return out;
            }
            case "areverse": {
                EnginePcm out = a.slice(0, a.frames());
                for (float[] ch : out.data) {
                    for (int i = 0, j = ch.length - 1; i < j; i++, j--) {
                        float x = ch[i];
                        ch[i] = ch[j];
                        ch[j] = x;
                    }
                }
                return out;
            }
            case "adelay": {
                Map<String, String> m = args(filter, "delays,all");
                // The first delay is applied to every channel here, unlike ffmpeg, which reads one
                // delay per channel separated by "|".
                String first = m.getOrDefault("delays", "0").split("\\|")[0];
                double sec = first.endsWith("S") ? Double.parseDouble(first.substring(0, first.length() - 1)) / a.rate
                        : first.endsWith("s") ? Double.parseDouble(first.substring(0, first.length() - 1))
                        : Double.parseDouble(first.replace("ms", "")) / 1000;
                int pad = a.frameAt(sec * 1e6);
                EnginePcm out = new EnginePcm(a.rate, a.channels(), pad + a.frames());
                for (int c = 0; c < a.channels(); c++) System.arraycopy(a.data[c], 0, out.data[c], pad, a.frames());
                return out;
            }
            case "concat": case "amix": case "acrossfade":
                return join(name, filter, unify(in));
            default:
                throw new IllegalArgumentException("unsupported filter: " + filter);
        }
    }

    /** The streams at the largest rate and channel count among them. */
    private static List<EnginePcm> unify(List<EnginePcm> in) {
        int rate = 0, ch = 0;
        for (EnginePcm p : in) {
            rate = Math.max(rate, p.rate);
            ch = Math.max(ch, p.channels());
        }
        List<EnginePcm> out = new ArrayList<>();
        for (EnginePcm p : in) out.add(p.convert(rate, ch));
        return out;
    }

    private static EnginePcm join(String name, String filter, List<EnginePcm> in) {
        EnginePcm a = in.get(0);
        int ch = a.channels();
        // The n, v and a options of concat are ignored here, and every incoming stream is appended
        // in order.
        if (name.equals("concat")) {
            int total = 0;
            for (EnginePcm p : in) total += p.frames();
            EnginePcm out = new EnginePcm(a.rate, ch, total);
            int at = 0;
            for (EnginePcm p : in) {
                for (int c = 0; c < ch; c++) System.arraycopy(p.data[c], 0, out.data[c], at, p.frames());
                at += p.frames();
            }
            return out;
        }
        if (name.equals("amix")) {
            // The amix weights and dropout_transition options are ignored in this stub.
            Map<String, String> m = args(filter, "inputs");
            String duration = m.getOrDefault("duration", "longest");
            boolean normalize = !"0".equals(m.getOrDefault("normalize", "1"));
            int frames = duration.equals("first") ? a.frames() : duration.equals("shortest") ? Integer.MAX_VALUE : 0;
            if (!duration.equals("first"))
                for (EnginePcm p : in) frames = duration.equals("shortest") ? Math.min(frames, p.frames()) : Math.max(frames, p.frames());
            EnginePcm out = new EnginePcm(a.rate, ch, frames);
            float scale = normalize ? 1f / in.size() : 1f;
            for (EnginePcm p : in)
                for (int c = 0; c < ch; c++)
                    for (int i = 0; i < Math.min(frames, p.frames()); i++) out.data[c][i] += p.data[c][i] * scale;
            return out;
        }
        // acrossfade: the second stream starts d seconds before the first ends; c1/c2 tri or nofade.
        Map<String, String> m = args(filter, "nb_samples");
        EnginePcm b = in.get(1);
        int overlap = Math.min(Math.min(a.frames(), b.frames()), a.frameAt(num(m, "d", "duration", 0) * 1e6));
        // Every curve except nofade is treated as a linear ramp here, while ffmpeg's acrossfade
        // offers many curve shapes.
        boolean fadeA = !"nofade".equals(m.getOrDefault("c1", m.getOrDefault("curve1", "tri")));
        boolean fadeB = !"nofade".equals(m.getOrDefault("c2", m.getOrDefault("curve2", "tri")));
        int start = a.frames() - overlap;
        EnginePcm out = new EnginePcm(a.rate, ch, start + b.frames());
        for (int c = 0; c < ch; c++) {
            System.arraycopy(a.data[c], 0, out.data[c], 0, a.frames());
            for (int i = 0; i < overlap; i++) {
                float x = overlap == 0 ? 1 : i / (float) overlap;
                out.data[c][start + i] = a.data[c][start + i] * (fadeA ? 1 - x : 1) + b.data[c][i] * (fadeB ? x : 1);
            }
            System.arraycopy(b.data[c], overlap, out.data[c], start + overlap, b.frames() - overlap);
        }
        return out;
    }
}
