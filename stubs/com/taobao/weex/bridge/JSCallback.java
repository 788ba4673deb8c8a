/*
 * Stand-in for the uni-app/Weex host program that loads the plug-ins (not served by any registry).
 * Only the members that the plug-ins call, plus what the host's part needs to drive them.
 */
package com.taobao.weex.bridge;

/** A script callback: invoke answers once, invokeAndKeepAlive may answer again. */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
