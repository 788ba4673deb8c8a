/*
 * Stand-in for NaraeAudioRecorder (not served by any registry): real recording through
 * android.media.AudioRecord on a thread of its own; PCM and WAV written for real, and the FFmpeg
 * conversion handed to FFmpeg itself through jave (ws.schild:jave-core).
 */
package com.github.windsekirun.naraeaudiorecorder.chunk

/** One read of samples: maxAmplitude is the peak sample of 16-bit PCM, 0 to 32767. */
class AudioChunk(val readCount: Int, val maxAmplitude: Int)
