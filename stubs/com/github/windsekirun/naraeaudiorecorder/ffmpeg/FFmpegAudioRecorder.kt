/*
 * Stand-in for NaraeAudioRecorder (not served by any registry): real recording through
 * android.media.AudioRecord on a thread of its own; PCM and WAV written for real, and the FFmpeg
 * conversion handed to FFmpeg itself through jave (ws.schild:jave-core).
 */
package com.github.windsekirun.naraeaudiorecorder.ffmpeg

import android.content.Context
import com.github.windsekirun.naraeaudiorecorder.AudioRecorder
import com.github.windsekirun.naraeaudiorecorder.ffmpeg.model.FFmpegConvertState

/** Records PCM, then converts it to the destination's format once recording stops. */
class FFmpegAudioRecorder : AudioRecorder(Output.CONVERT) {
    internal var convertStateListener: ((FFmpegConvertState) -> Unit)? = null

    /** The conversion here runs in-process and needs no context. */
    @Suppress("UNUSED_PARAMETER")
    fun setContext(context: Context) {
    }

    fun setOnConvertStateChangeListener(listener: (FFmpegConvertState) -> Unit) {
        convertStateListener = listener
    }
}
