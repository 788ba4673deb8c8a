/*
 * Stand-in for com.zlw RecordManager (not served by any registry): real recording through
 * android.media.AudioRecord on a thread of its own.
 */
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}
