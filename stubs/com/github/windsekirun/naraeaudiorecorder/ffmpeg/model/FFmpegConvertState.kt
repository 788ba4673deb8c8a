/*
 * Stand-in for NaraeAudioRecorder (not served by any registry): real recording through
 * android.media.AudioRecord on a thread of its own; PCM and WAV written for real, and the FFmpeg
 * conversion handed to FFmpeg itself through jave (ws.schild:jave-core).
 */
package com.github.windsekirun.naraeaudiorecorder.ffmpeg.model

enum class FFmpegConvertState {
    SUCCESS, FAILURE
}
