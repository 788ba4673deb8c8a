/*
 * Stand-in for the uni-app/Weex host program that loads the plug-ins (not served by any registry).
 * Only the members that the plug-ins call, plus what the host's part needs to drive them.
 */
package io.dcloud.feature.uniapp.ui.action;

/** The page's description of a component; the plug-ins only hand it on. */
public class AbsComponentData {
}
