/*
 * Stand-in for the uni-app/Weex host program that loads the plug-ins (not served by any registry).
 * Only the members that the plug-ins call, plus what the host's part needs to drive them.
 */
package io.dcloud.weex;

import android.app.Application;

/** The host calls onCreate at app start. */
public interface AppHookProxy {
    void onCreate(Application application);
}
