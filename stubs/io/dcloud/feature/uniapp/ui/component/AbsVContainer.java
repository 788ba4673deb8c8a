/*
 * Stand-in for the uni-app/Weex host program that loads the plug-ins (not served by any registry).
 * Only the members that the plug-ins call, plus what the host's part needs to drive them.
 */
package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

/** A parent container on the page, holding its real view. */
public class AbsVContainer {
    private final ViewGroup realView;

    public AbsVContainer(ViewGroup realView) {
        this.realView = realView;
    }

    public ViewGroup getRealView() {
        return realView;
    }
}
