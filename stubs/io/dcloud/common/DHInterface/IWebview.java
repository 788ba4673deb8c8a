/*
 * Stand-in for the uni-app/Weex host program that loads the plug-ins (not served by any registry).
 * Only the members that the plug-ins call, plus what the host's part needs to drive them.
 */
package io.dcloud.common.DHInterface;

/** A page of the host; script runs in it. */
public interface IWebview {
    void executeScript(String script);
}
