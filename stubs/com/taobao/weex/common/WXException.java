/*
 * Stand-in for the uni-app/Weex host program that loads the plug-ins (not served by any registry).
 * Only the members that the plug-ins call, plus what the host's part needs to drive them.
 */
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
