// Stand-in for the PCM decoding/encoding inside the native engine libraries (libffaud, libaedit): 16-bit PCM WAV only.
package com.norletix.audioedit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Planar float PCM ([channel][frame], -1..1) at one sample rate, read from and written to WAV.
 */
public final class EnginePcm {
    public final int rate;
    public final float[][] data;

    public EnginePcm(int rate, float[][] data) {
        this.rate = rate;
        this.data = data;
    }

    public EnginePcm(int rate, int channels, int frames) {
        this(rate, new float[channels][frames]);
    }

    public int channels() {
        return data.length;
    }

    public int frames() {
        return data.length == 0 ? 0 : data[0].length;
    }

    public long durationUs() {
        return rate == 0 ? 0 : frames() * 1_000_000L / rate;
    }

    public int frameAt(double us) {
        return (int) Math.round(us * rate / 1_000_000d);
    }

    /** Header values of a WAV file. */
    public static final class Header {
        public int format;
        public int channels;
        public int rate;
        public int bits;
        public int blockAlign;
        public long dataOffset;
        public long dataSize;

        public long frames() {
            return blockAlign == 0 ? 0 : dataSize / blockAlign;
        }

        public long durationUs() {
            return rate == 0 ? 0 : frames() * 1_000_000L / rate;
        }

        public long bitrate() {
            return (long) rate * channels * bits;
        }
    }

    /** Reads the RIFF/WAVE header; throws IOException for anything that is not a PCM WAV file. */
    public static Header readHeader(String path) throws IOException {
        File file = new File(path == null ? "" : path);
        if (!file.isFile()) throw new IOException("no such file: " + path);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] id = new byte[4];
            raf.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) throw new IOException("not a RIFF file");
            raf.skipBytes(4);
            raf.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) throw new IOException("not a WAVE file");
            Header h = null;
            while (raf.getFilePointer() + 8 <= raf.length()) {
                raf.readFully(id);
                String chunk = new String(id, "US-ASCII");
                long size = Integer.toUnsignedLong(Integer.reverseBytes(raf.readInt()));
                long start = raf.getFilePointer();
                if ("fmt ".equals(chunk)) {
                    h = new Header();
                    h.format = Short.toUnsignedInt(Short.reverseBytes(raf.readShort()));
                    h.channels = Short.toUnsignedInt(Short.reverseBytes(raf.readShort()));
                    h.rate = Integer.reverseBytes(raf.readInt());
                    raf.skipBytes(4);
                    h.blockAlign = Short.toUnsignedInt(Short.reverseBytes(raf.readShort()));
                    h.bits = Short.toUnsignedInt(Short.reverseBytes(raf.readShort()));
                    if (h.format == 0xFFFE && size >= 26) {
                        raf.skipBytes(8);
                        h.format = Short.toUnsignedInt(Short.reverseBytes(raf.readShort()));
                    }
                } else if ("data".equals(chunk)) {
                    if (h == null) throw new IOException("data before fmt");
                    h.dataOffset = start;
                    h.dataSize = Math.min(size, raf.length() - start);
                    if (h.format != 1 || h.channels <= 0 || h.rate <= 0 || h.blockAlign <= 0)
                        throw new IOException("unsupported WAV format");
                    return h;
                }
                raf.seek(start + size + (size & 1));
            }
            throw new IOException("no data chunk");
        }
    }

    /** Decodes a whole 16-bit PCM WAV file. */
    public static EnginePcm read(String path) throws IOException {
        Header h = readHeader(path);
        if (h.bits != 16) throw new IOException("only 16-bit PCM is supported");
        int frames = (int) h.frames();
        float[][] data = new float[h.channels][frames];
        try (InputStream in = new BufferedInputStream(new FileInputStream(path), 1 << 16)) {
            DataInputStream din = new DataInputStream(in);
            din.skipBytes((int) h.dataOffset);
            byte[] buf = new byte[h.blockAlign * 4096];
            int frame = 0;
            while (frame < frames) {
                int n = Math.min(4096, frames - frame);
                din.readFully(buf, 0, n * h.blockAlign);
                for (int i = 0; i < n; i++) {
                    int p = i * h.blockAlign;
                    for (int c = 0; c < h.channels; c++, p += 2) {
                        data[c][frame + i] = (short) ((buf[p] & 0xFF) | (buf[p + 1] << 8)) / 32768f;
                    }
                }
                frame += n;
            }
        }
        return new EnginePcm(h.rate, data);
    }

    /** Called while writing with the fraction written; returning false stops the write. */
    public interface Progress {
        boolean onProgress(float fraction);
    }

    /** Writes 16-bit PCM WAV; returns false (and deletes the file) when progress asked to stop. */
    public boolean write(String path, Progress progress) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        int channels = channels();
        int frames = frames();
        long dataSize = (long) frames * channels * 2;
        boolean done = true;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file), 1 << 16)) {
            byte[] head = new byte[44];
            putStr(head, 0, "RIFF");
            putInt(head, 4, (int) (36 + dataSize));
            putStr(head, 8, "WAVE");
            putStr(head, 12, "fmt ");
            putInt(head, 16, 16);
            putShort(head, 20, 1);
            putShort(head, 22, channels);
            putInt(head, 24, rate);
            putInt(head, 28, rate * channels * 2);
            putShort(head, 32, channels * 2);
            putShort(head, 34, 16);
            putStr(head, 36, "data");
            putInt(head, 40, (int) dataSize);
            out.write(head);
            int chunk = Math.max(1, rate / 10);
            byte[] buf = new byte[chunk * channels * 2];
            for (int frame = 0; frame < frames; frame += chunk) {
                int n = Math.min(chunk, frames - frame);
                int p = 0;
                for (int i = 0; i < n; i++) {
                    for (int c = 0; c < channels; c++, p += 2) {
                        putShort(buf, p, toShort(data[c][frame + i]));
                    }
                }
                out.write(buf, 0, p);
                if (progress != null && !progress.onProgress((frame + n) / (float) frames)) {
                    done = false;
                    break;
                }
            }
        }
        if (!done) file.delete();
        return done;
    }

    public static short toShort(float v) {
        float s = v * 32768f;
        if (s > 32767f) return 32767;
        if (s < -32768f) return -32768;
        return (short) Math.round(s);
    }

    /** Same sound at another rate (linear interpolation) and channel count (mono mix down / copy up). */
    public EnginePcm convert(int toRate, int toChannels) {
        float[][] src = data;
        if (toChannels != channels()) {
            int frames = frames();
            float[][] mapped = new float[toChannels][];
            if (toChannels == 1) {
                mapped[0] = new float[frames];
                for (int i = 0; i < frames; i++) {
                    float sum = 0;
                    for (float[] ch : src) sum += ch[i];
                    mapped[0][i] = sum / src.length;
                }
            } else {
                for (int c = 0; c < toChannels; c++) mapped[c] = src[Math.min(c, src.length - 1)].clone();
            }
            src = mapped;
        }
        if (toRate == rate || frames() == 0) return new EnginePcm(toRate, src);
        int inFrames = src[0].length;
        int outFrames = (int) ((long) inFrames * toRate / rate);
        float[][] out = new float[src.length][outFrames];
        double step = (double) rate / toRate;
        for (int i = 0; i < outFrames; i++) {
            double pos = i * step;
            int a = (int) pos;
            int b = Math.min(a + 1, inFrames - 1);
            float f = (float) (pos - a);
            for (int c = 0; c < src.length; c++) out[c][i] = src[c][a] + (src[c][b] - src[c][a]) * f;
        }
        return new EnginePcm(toRate, out);
    }

    /** Copy of frames [from, to), clamped to the data. */
    public EnginePcm slice(int from, int to) {
        from = Math.max(0, Math.min(from, frames()));
        to = Math.max(from, Math.min(to, frames()));
        float[][] out = new float[channels()][];
        for (int c = 0; c < out.length; c++) {
            out[c] = new float[to - from];
            System.arraycopy(data[c], from, out[c], 0, to - from);
        }
        return new EnginePcm(rate, out);
    }

    private static void putStr(byte[] b, int off, String s) {
        for (int i = 0; i < 4; i++) b[off + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
