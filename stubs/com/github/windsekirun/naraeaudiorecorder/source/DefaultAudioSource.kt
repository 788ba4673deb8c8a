/*
 * Stand-in for NaraeAudioRecorder (not served by any registry): real recording through
 * android.media.AudioRecord on a thread of its own; PCM and WAV written for real, and the FFmpeg
 * conversion handed to FFmpeg itself through jave (ws.schild:jave-core).
 */
package com.github.windsekirun.naraeaudiorecorder.source

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import com.github.windsekirun.naraeaudiorecorder.config.AudioRecordConfig

/** The microphone, as the config describes it. */
open class DefaultAudioSource(val audioRecordConfig: AudioRecordConfig) {
    val bufferSize: Int = maxOf(1024, AudioRecord.getMinBufferSize(audioRecordConfig.frequency,
        audioRecordConfig.channelConfig, audioRecordConfig.audioEncoding))

    val bits: Int get() = if (audioRecordConfig.audioEncoding == AudioFormat.ENCODING_PCM_8BIT) 8 else 16

    val channels: Int get() = if (audioRecordConfig.channelConfig == AudioFormat.CHANNEL_IN_STEREO) 2 else 1

    @SuppressLint("MissingPermission")
    fun open(): AudioRecord = AudioRecord(audioRecordConfig.audioSource, audioRecordConfig.frequency,
        audioRecordConfig.channelConfig, audioRecordConfig.audioEncoding, bufferSize)
}
