/*
 * Stand-in for the uni-app/Weex host program that loads the plug-ins (not served by any registry).
 * Only the members that the plug-ins call, plus what the host's part needs to drive them.
 */
package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

/** The uni-app name of a script callback. */
public interface UniJSCallback extends JSCallback {
}
