/*
 * Stand-in for NaraeAudioRecorder (not served by any registry): real recording through
 * android.media.AudioRecord on a thread of its own; PCM and WAV written for real, and the FFmpeg
 * conversion handed to FFmpeg itself through jave (ws.schild:jave-core).
 */
package com.github.windsekirun.naraeaudiorecorder.ffmpeg

import com.github.windsekirun.naraeaudiorecorder.AudioRecorder
import java.io.File

/** Picks the recorder by the destination's extension: PCM or WAV as they are, others through FFmpeg. */
class FFmpegRecordFinder {
    fun find(destFile: File): AudioRecorder = when (destFile.extension) {
        "pcm" -> AudioRecorder(AudioRecorder.Output.PCM)
        "wav" -> AudioRecorder(AudioRecorder.Output.WAV)
        else -> FFmpegAudioRecorder()
    }
}
