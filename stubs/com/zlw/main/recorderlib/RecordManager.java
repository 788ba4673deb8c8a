/*
 * Stand-in for com.zlw RecordManager (not served by any registry): real recording through
 * android.media.AudioRecord on a thread of its own.
 */
package com.zlw.main.recorderlib;

import android.annotation.SuppressLint;
import android.app.Application;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import standin.audio.PcmAudio;

public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final RecordManager instance = new RecordManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Application application;
    private RecordConfig config = new RecordConfig();
    private RecordResultListener resultListener;
    private RecordSoundSizeListener soundSizeListener;
    private volatile boolean recording;

    public static RecordManager getInstance() {
        return instance;
    }

    /**
     * showLog is ignored in this stub, while in the com.zlw recorder library init also uses this
     * flag to switch the library's own log output on or off.
     */
    public void init(Application application, boolean showLog) {
        this.application = application;
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        soundSizeListener = listener;
    }

    /** Records into the app's cache until stop(), then writes the file in the chosen format. */
    @SuppressLint("MissingPermission")
    public void start() {
        if (recording) {
            return;
        }
        final RecordConfig cfg = config;
        File dir = new File(application.getExternalCacheDir(), "Record");
        dir.mkdirs();
        final File pcm = new File(dir, "record_" + System.currentTimeMillis() + ".pcm");
        final int size = AudioRecord.getMinBufferSize(cfg.getSampleRate(), cfg.getChannelConfig(), cfg.getEncodingConfig());
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, cfg.getSampleRate(),
                cfg.getChannelConfig(), cfg.getEncodingConfig(), Math.max(size, 1024));
        recording = true;
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[Math.max(size, 1024)];
            try (OutputStream out = new FileOutputStream(pcm)) {
                record.startRecording();
                while (recording) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read <= 0) {
                        continue;
                    }
                    out.write(buffer, 0, read);
                    int db = PcmAudio.decibels(PcmAudio.samples(buffer, read, cfg.getBits()));
                    RecordSoundSizeListener listener = soundSizeListener;
                    if (listener != null) {
                        main.post(() -> listener.onSoundSize(db));
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "record: " + e.getMessage());
            } finally {
                record.stop();
                record.release();
            }
            finish(pcm, cfg);
        }, "RecordManager");
        thread.start();
    }

    public void stop() {
        recording = false;
    }

    private void finish(File pcm, RecordConfig cfg) {
        File result = new File(pcm.getParent(), pcm.getName().replace(".pcm", cfg.getFormat().getExtension()));
        try {
            if (cfg.getFormat() == RecordConfig.RecordFormat.WAV) {
                PcmAudio.writeWav(pcm, result, cfg.getSampleRate(), cfg.getChannelCount(), cfg.getBits());
                pcm.delete();
            } else if (cfg.getFormat() == RecordConfig.RecordFormat.MP3) {
                PcmAudio.writeMp3(pcm, result, cfg.getSampleRate(), cfg.getChannelCount(), cfg.getBits());
                pcm.delete();
            }
        } catch (IOException e) {
            Log.e(TAG, "finish: " + e.getMessage());
            return;
        }
        RecordResultListener listener = resultListener;
        if (listener != null) {
            main.post(() -> listener.onResult(result));
        }
    }
}
