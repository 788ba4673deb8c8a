/*
 * Shared by the two recorder stand-ins in stubs/ (com.zlw RecordManager and NaraeAudioRecorder,
 * neither served by a registry): PCM levels, and WAV and MP3 files written for real (MP3, which
 * RecordManager writes, through jump3r).
 */
package standin.audio;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.sound.sampled.AudioFormat;

/**
 * Turns raw PCM bytes into signed 16-bit samples, measures their peak and RMS level in decibels,
 * and writes a PCM file out as WAV (a 44-byte header, then the data) or as MP3. The MP3 path
 * always hands the encoder 16-bit little-endian samples, even for 8-bit input, and encodes them
 * with jump3r at 64 kbps, in chunks of the encoder's buffer size.
 */
public class PcmAudio {

    /** Samples as signed 16-bit values, from 8-bit unsigned or 16-bit little-endian PCM. */
    public static short[] samples(byte[] pcm, int length, int bits) {
        if (bits == 8) {
            short[] out = new short[length];
            for (int i = 0; i < length; i++) {
                out[i] = (short) (((pcm[i] & 0xFF) - 128) << 8);
            }
            return out;
        }
        short[] out = new short[length / 2];
        ByteBuffer.wrap(pcm, 0, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        return out;
    }

    /** The peak of the samples, 0 to 32767. */
    public static int peak(short[] samples) {
        int peak = 0;
        for (short s : samples) {
            peak = Math.max(peak, Math.abs((int) s));
        }
        return Math.min(peak, 32767);
    }

    /** The level in decibels of the samples' RMS over one unit of 16-bit PCM: 0 for silence, up to about 90. */
    public static int decibels(short[] samples) {
        if (samples.length == 0) {
            return 0;
        }
        double sum = 0;
        for (short s : samples) {
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / samples.length);
        return rms < 1 ? 0 : (int) Math.round(20 * Math.log10(rms));
    }

    public static void writeWav(File pcm, File wav, int sampleRate, int channels, int bits) throws IOException {
        byte[] data = Files.readAllBytes(pcm.toPath());
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(sampleRate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
        header.put("data".getBytes()).putInt(data.length);
        try (OutputStream out = new FileOutputStream(wav)) {
            out.write(header.array());
            out.write(data);
        }
    }

    public static void writeMp3(File pcm, File mp3, int sampleRate, int channels, int bits) throws IOException {
        byte[] data = Files.readAllBytes(pcm.toPath());
        short[] samples = samples(data, data.length, bits);
        ByteBuffer le = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        le.asShortBuffer().put(samples);
        byte[] input = le.array();
        AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
        LameEncoder encoder = new LameEncoder(format, 64, channels == 1 ? LameEncoder.CHANNEL_MODE_MONO
                : LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[encoder.getMP3BufferSize()];
        int chunk = encoder.getPCMBufferSize();
        for (int pos = 0; pos < input.length; pos += chunk) {
            int n = encoder.encodeBuffer(input, pos, Math.min(chunk, input.length - pos), buffer);
            out.write(buffer, 0, n);
        }
        out.write(buffer, 0, encoder.encodeFinish(buffer));
        encoder.close();
        Files.write(mp3.toPath(), out.toByteArray());
    }
}
