/*
 * Stand-in for com.zlw RecordManager (not served by any registry): real recording through
 * android.media.AudioRecord on a thread of its own.
 */
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordSoundSizeListener {
    /** The level of the last samples, in decibels. */
    void onSoundSize(int soundSize);
}
