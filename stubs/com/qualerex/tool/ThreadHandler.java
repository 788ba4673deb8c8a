/*
 * Stand-in for the Qualerex video SDK's thread helper (not served by any registry): a Handler on a
 * thread of its own.
 */
package com.qualerex.tool;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadHandler extends Handler {
    private final HandlerThread thread;

    private ThreadHandler(HandlerThread thread) {
        super(thread.getLooper());
        this.thread = thread;
    }

    public static ThreadHandler createHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new ThreadHandler(thread);
    }

    /** Ends the thread once the messages already queued are handled. */
    public void destroy() {
        thread.quitSafely();
    }
}
