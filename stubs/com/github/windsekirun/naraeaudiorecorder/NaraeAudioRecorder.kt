/*
 * Stand-in for NaraeAudioRecorder (not served by any registry): real recording through
 * android.media.AudioRecord on a thread of its own; PCM and WAV written for real, and the FFmpeg
 * conversion handed to FFmpeg itself through jave (ws.schild:jave-core).
 */
package com.github.windsekirun.naraeaudiorecorder

import android.content.Context
import android.media.AudioRecord
import android.os.Handler
import android.os.Looper
import com.github.windsekirun.naraeaudiorecorder.chunk.AudioChunk
import com.github.windsekirun.naraeaudiorecorder.config.AudioRecordConfig
import com.github.windsekirun.naraeaudiorecorder.ffmpeg.FFmpegAudioRecorder
import com.github.windsekirun.naraeaudiorecorder.ffmpeg.FFmpegRecordFinder
import com.github.windsekirun.naraeaudiorecorder.ffmpeg.model.FFmpegConvertState
import com.github.windsekirun.naraeaudiorecorder.model.RecordState
import com.github.windsekirun.naraeaudiorecorder.source.DefaultAudioSource
import standin.audio.PcmAudio
import ws.schild.jave.Encoder
import ws.schild.jave.EncoderException
import ws.schild.jave.MultimediaObject
import ws.schild.jave.encode.AudioAttributes
import ws.schild.jave.encode.EncodingAttributes
import java.io.File
import java.io.FileOutputStream

/** What create's block sets. */
class RecorderSettings {
    var destFile: File? = null
    var recordConfig: AudioRecordConfig? = null
    var audioSource: DefaultAudioSource? = null
    var silentDetectedCallback: ((Long) -> Unit)? = null
    var timerCountCallback: ((Long, Long) -> Unit)? = null
    var chunkAvailableCallback: ((AudioChunk) -> Unit)? = null
    var maxAvailableMillis: Long = -1
    var refreshTimerMillis: Long = 1000
}

/** Records from the source into the destination file. */
open class AudioRecorder(internal val output: Output) {
    enum class Output { PCM, WAV, CONVERT }
}

class NaraeAudioRecorder {
    private val main = Handler(Looper.getMainLooper())
    private var settings = RecorderSettings()
    private var recorder: AudioRecorder? = null
    private var stateListener: ((RecordState) -> Unit)? = null
    @Volatile
    private var recording = false

    fun create(finder: Class<FFmpegRecordFinder>, block: RecorderSettings.() -> Unit) {
        settings = RecorderSettings().apply(block)
        recorder = finder.getDeclaredConstructor().newInstance().find(settings.destFile!!)
    }

    fun getAudioRecorder(): AudioRecorder? = recorder

    fun setOnRecordStateChangeListener(listener: (RecordState) -> Unit) {
        stateListener = listener
    }

    fun startRecording(context: Context) {
        val s = settings
        val source = s.audioSource ?: return
        val dest = s.destFile ?: return
        val rec = recorder ?: return
        val pcm = if (rec.output == AudioRecorder.Output.PCM) dest else File(dest.path + ".pcm")
        recording = true
        main.post { stateListener?.invoke(RecordState.START) }
        Thread({
            val audio: AudioRecord = source.open()
            val buffer = ByteArray(source.bufferSize)
            val started = System.nanoTime() / 1_000_000
            var lastTick = 0L
            FileOutputStream(pcm).use { out ->
                audio.startRecording()
                while (recording) {
                    val read = audio.read(buffer, 0, buffer.size)
                    val elapsed = System.nanoTime() / 1_000_000 - started
                    if (read > 0) {
                        out.write(buffer, 0, read)
                        val chunk = AudioChunk(read, PcmAudio.peak(PcmAudio.samples(buffer, read, source.bits)))
                        main.post { s.chunkAvailableCallback?.invoke(chunk) }
                    }
                    if (elapsed - lastTick >= s.refreshTimerMillis) {
                        lastTick = elapsed
                        main.post { s.timerCountCallback?.invoke(elapsed, s.maxAvailableMillis) }
                    }
                    if (s.maxAvailableMillis > 0 && elapsed >= s.maxAvailableMillis) {
                        recording = false
                    }
                }
                audio.stop()
                audio.release()
            }
            finish(rec, pcm, dest, source)
        }, "NaraeAudioRecorder").start()
    }

    fun stopRecording() {
        recording = false
    }

    private fun finish(rec: AudioRecorder, pcm: File, dest: File, source: DefaultAudioSource) {
        val rate = source.audioRecordConfig.frequency
        if (rec.output == AudioRecorder.Output.WAV) {
            PcmAudio.writeWav(pcm, dest, rate, source.channels, source.bits)
            pcm.delete()
        }
        main.post { stateListener?.invoke(RecordState.STOP) }
        if (rec is FFmpegAudioRecorder) {
            // FFmpeg takes the recording as WAV and the format from the destination's extension
            val wav = File(dest.path + ".wav")
            PcmAudio.writeWav(pcm, wav, rate, source.channels, source.bits)
            val state = try {
                Encoder().encode(MultimediaObject(wav), dest, EncodingAttributes().setAudioAttributes(AudioAttributes()))
                FFmpegConvertState.SUCCESS
            } catch (e: EncoderException) {
                FFmpegConvertState.FAILURE
            }
            wav.delete()
            pcm.delete()
            main.post { rec.convertStateListener?.invoke(state) }
        }
    }
}
