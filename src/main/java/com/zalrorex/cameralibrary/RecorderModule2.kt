package com.zalrorex.cameralibrary

import android.media.AudioFormat
import android.media.MediaRecorder
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.github.windsekirun.naraeaudiorecorder.NaraeAudioRecorder
import com.github.windsekirun.naraeaudiorecorder.chunk.AudioChunk
import com.github.windsekirun.naraeaudiorecorder.config.AudioRecordConfig
import com.github.windsekirun.naraeaudiorecorder.ffmpeg.FFmpegAudioRecorder
import com.github.windsekirun.naraeaudiorecorder.ffmpeg.FFmpegRecordFinder
import com.github.windsekirun.naraeaudiorecorder.ffmpeg.model.FFmpegConvertState
import com.github.windsekirun.naraeaudiorecorder.model.RecordState
import com.github.windsekirun.naraeaudiorecorder.source.DefaultAudioSource
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.log10

class RecorderModule2: UniModule() {
    var currentTime: Long = 0
    private var recordInitialized = false

    private var cancel: Boolean = false

    @UniJSMethod
    fun startRecord(parameter: JSONObject, callback: UniJSCallback){
        // A recording still running is stopped first; a fresh recorder then replaces it, so stop
        // and cancel act only on the latest session.
        stopRecord()
        audioRecorder = NaraeAudioRecorder()
        cancel = false
        val context = mWXSDKInstance.context
        val format = parameter.getString("format")
        val maxTime = parameter.getIntValue("maxTime")
        val time = System.currentTimeMillis()
        val sampleRate = parameter.getIntValue("sampleRate")
        val file = File(mWXSDKInstance.context.externalCacheDir,
            "/AudioRecorder/$time.${format}")
        // To Create parent's dir if not exist
        file.parentFile?.mkdir()

        val recordConfig = AudioRecordConfig(
            MediaRecorder.AudioSource.MIC,
            AudioFormat.ENCODING_PCM_16BIT,
            AudioFormat.CHANNEL_IN_MONO,
            sampleRate)

        // Make DefaultAudioSource with 'recordConfig' object
        val audioSource = DefaultAudioSource(recordConfig)

        // pcm and wav are written directly, other formats are converted by FFmpeg
        ffmpegMode = true
        // The comparison is case-sensitive, so "WAV" is routed through FFmpeg.
        if (format == "pcm" || format == "wav") {
            ffmpegMode = false
        }

        audioRecorder.create(FFmpegRecordFinder::class.java) {
            this.destFile = file
            this.recordConfig = recordConfig
            this.audioSource = audioSource

            // what if you want to know that Silent is detected in Recording?
            // you can determine by setting 'silentDetectedCallback'
            this.silentDetectedCallback = { time -> silentDetected(time) }

            // what if you want to know that Audio Time is changes in Recording?
            // you can get current time and max available milliseconds of AudioRecord
            this.timerCountCallback = { currentTime, time ->
                timerChanged(currentTime, time, callback)
            }

            this.chunkAvailableCallback = { audio ->
                voiceCallback(audio, callback)
            }

            // maxTime is in seconds, and 0 (fastjson's value for a missing key) leaves the library
            // default. For example, 30 becomes 30000 ms.
            if (maxTime != 0) {
                this.maxAvailableMillis = TimeUnit.SECONDS.toMillis(maxTime.toLong())
            }

            // you can adjust the refresh time of the timer callback
            this.refreshTimerMillis = 100
        }

        if (ffmpegMode) {
            (audioRecorder.getAudioRecorder() as? FFmpegAudioRecorder ?: return).run {
                setContext(context)
                setOnConvertStateChangeListener { state ->
                    Log.d("RecorderModule2", "ffmpegConvertStateChanged: ${state.name}")
                    if (state == FFmpegConvertState.SUCCESS) {
                            Log.i("RecorderModule2", "startRecord: Saved on ${file.absolutePath}")

                            val result = JSONObject()

                            result["msg"] = "success"
                            // cancelRecord sets this flag before stopping, so a cancelled session
                            // reports "cancel" instead of a path, and its file is deleted.
                            if (cancel) {
                                result["msg"] = "cancel"
                                file.delete()
                            } else {
                                result["path"] = file.absolutePath
                                // This is the last value stored by timerChanged, so it reflects
                                // the final timer tick before stop.
                                result["time"] = currentTime
                            }
                            // invokeAndKeepAlive keeps the callback usable for the repeated frame,
                            // interval and final messages.
                            callback.invokeAndKeepAlive(result)
                    }
                }
            }
        }

        // "stop" is sent for every format. In ffmpeg mode a "success" or "cancel" message follows
        // once conversion ends. pcm and wav, written directly, send their path with the stop.
        val directMode = !ffmpegMode
        audioRecorder.setOnRecordStateChangeListener(fun(state: RecordState) {
            if (state == RecordState.STOP) {
                val result = JSONObject()

                result["msg"] = "stop"
                if (directMode && !cancel) {
                    result["path"] = file.absolutePath
                }
                callback.invokeAndKeepAlive(result)
            }
            Log.d("RecorderModule2", "recordStateChanged: ${state.name}")
        })
        audioRecorder.startRecording(context)
        // This stays true after the first start. Stop or cancel before any start does nothing.
        recordInitialized = true
    }

    internal fun voiceCallback(
        reader: AudioChunk,
        callback: UniJSCallback
    ) {
        Log.d("RecorderModule2", "chunkAvailable: maxAmp: ${reader.maxAmplitude}, readCount: ${reader.readCount}")

        // map the maximum amplitude, in decibels over one unit of 16-bit PCM (up to about 90), to a
        // level from 1 to 11
        val decibels = 20 * log10(maxOf(reader.maxAmplitude, 1).toDouble())
        val value: Int = when {
            decibels <= 6 -> 1
            decibels <= 13 -> 2
            decibels <= 20 -> 3
            decibels <= 26 -> 4
            decibels <= 33 -> 5
            decibels <= 40 -> 6
            decibels <= 52 -> 7
            decibels <= 64 -> 8
            decibels <= 76 -> 9
            decibels <= 88 -> 10
            else -> 11
        }

        val result = JSONObject()

        result["msg"] = "frame"
        result["size"] = value
        callback.invokeAndKeepAlive(result)
    }

    @UniJSMethod
    fun stopRecord(){
        if (recordInitialized) {
            audioRecorder.stopRecording()
        }
    }

    @UniJSMethod
    fun cancelRecord(){
        // The flag is set before stopping so the conversion listener sees it.
        cancel = true
        stopRecord()
    }

    private fun silentDetected(time: Long) {
        Log.d("RecorderModule2", "silentDetected: time: $time")
    }

    private fun timerChanged(currentTime: Long, maxTime: Long, callback: UniJSCallback) {
        this.currentTime = currentTime

        val result = JSONObject()
            result["msg"] = "interval"
            result["time"] = currentTime
            callback.invokeAndKeepAlive(result)
        Log.d("RecorderModule2", "timerChanged: current: $currentTime max: $maxTime")
    }

    companion object {
        private val TAG = "RecorderModule2"
    }

    private var audioRecorder = NaraeAudioRecorder()

    private var ffmpegMode = true
}
