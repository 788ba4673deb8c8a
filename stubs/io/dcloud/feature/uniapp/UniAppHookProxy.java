/*
 * Stand-in for the uni-app/Weex host program that loads the plug-ins (not served by any registry).
 * Only the members that the plug-ins call, plus what the host's part needs to drive them.
 */
package io.dcloud.feature.uniapp;

import android.app.Application;

import io.dcloud.weex.AppHookProxy;

/** The host calls onCreate at app start and onSubProcessCreate in a sub-process. */
public interface UniAppHookProxy extends AppHookProxy {
    void onSubProcessCreate(Application application);
}
