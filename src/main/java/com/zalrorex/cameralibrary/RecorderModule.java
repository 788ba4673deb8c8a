/*
 * Exposes an audio recorder to JavaScript through the recorder library's shared RecordManager
 * instance. init registers the application with it. startRecord reconfigures the shared config,
 * starts recording and reports the file path when a result arrives. setVoiceCallback streams a
 * coarse loudness level.
 */
package com.zalrorex.cameralibrary;

import android.app.Activity;
import android.media.AudioFormat;

import com.alibaba.fastjson.JSONObject;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class RecorderModule extends UniModule {

    @UniJSMethod
    public void init() {
        // The cast assumes the instance context is an Activity; any other context type throws
        // ClassCastException.
        Activity activity = (Activity) mWXSDKInstance.getContext();
        RecordManager.getInstance().init(activity.getApplication(), true);
    }

    @UniJSMethod
    public void startRecord(JSONObject options, UniJSCallback callback) {
        RecordConfig recordConfig = RecordManager.getInstance().getRecordConfig();
        recordConfig.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
        // fastjson's getIntValue returns 0 when "sampleRate" is absent; recording is always mono
        // 8-bit PCM.
        recordConfig.setSampleRate(options.getIntValue("sampleRate"));
        recordConfig.setEncodingConfig(AudioFormat.ENCODING_PCM_8BIT);
        RecordManager.getInstance().changeRecordConfig(recordConfig);
        // Only "mp3" switches the format; any other value leaves the shared config's format as it
        // was.
        if ("mp3".equals(options.getString("format"))) {
            RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        }
        // Registered on every call, binding this call's callback, which receives {"path": ...} for
        // the finished recording.
        RecordManager.getInstance().setRecordResultListener(result -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("path", result.getPath());
            callback.invoke(jsonObject);
        });
        RecordManager.getInstance().start();

    }

    @UniJSMethod
    public void setVoiceCallback(UniJSCallback callback) {
        // Map the recorder's sound size onto a level from 1 to 11
        RecordManager.getInstance().setRecordSoundSizeListener(dBNum -> {
            // For example, a size of 30 is above 26 and at most 33, giving 5. Bands are about
            // seven wide up to 40, then twelve wide, and anything above 88 gives 11.
            int num;
            if (dBNum <= 6)
                num = 1;
            else if (dBNum <= 13)
                num = 2;
            else if (dBNum <= 20)
                num = 3;
            else if (dBNum <= 26)
                num = 4;
            else if (dBNum <= 33)
                num = 5;
            else if (dBNum <= 40)
                num = 6;
            else if (dBNum <= 52)
                num = 7;
            else if (dBNum <= 64)
                num = 8;
            else if (dBNum <= 76)
                num = 9;
            else if (dBNum <= 88)
                num = 10;
            else
                num = 11;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("size", num);
            // Kept alive, so every later level reaches the same callback.
            callback.invokeAndKeepAlive(jsonObject);
        });
    }

    @UniJSMethod
    public void stopRecorder() {
        RecordManager.getInstance().stop();
    }
}
