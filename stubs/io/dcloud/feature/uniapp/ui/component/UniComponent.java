/*
 * Stand-in for the uni-app/Weex host program that loads the plug-ins (not served by any registry).
 * Only the members that the plug-ins call, plus what the host's part needs to drive them.
 */
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.HashMap;
import java.util.Map;

/** A native view on a page: the host builds its host view and routes its events to the page. */
public abstract class UniComponent<T extends View> {
    private final UniSDKInstance instance;
    private final AbsVContainer parent;
    private final Map<String, UniJSCallback> events = new HashMap<>();
    private T hostView;

    /**
     * Both basicComponentData and the int ref of the other constructor are ignored in this stub,
     * unlike the uni-app SDK, where the component takes its ref, styles and attributes from the
     * component data.
     */
    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        this.instance = instance;
        this.parent = parent;
    }

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    protected abstract T initComponentHostView(Context context);

    /** Host part: builds the host view and places it in the parent, or gives it wrap-content params. */
    public T createView() {
        hostView = initComponentHostView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (parent != null && parent.getRealView() != null) {
            parent.getRealView().addView(hostView, params);
        } else {
            hostView.setLayoutParams(params);
        }
        return hostView;
    }

    public T getHostView() {
        return hostView;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public UniSDKInstance getInstance() {
        return instance;
    }

    /** Host part: the page listens to one of the component's events. */
    public void addEvent(String type, UniJSCallback callback) {
        events.put(type, callback);
    }

    /**
     * In this stub an event reaches only a callback that was handed to addEvent and is kept alive
     * after each call, unlike the uni-app SDK, where the event is sent through the bridge to the
     * page under the component's ref.
     */
    public void fireEvent(String type, Map<String, Object> params) {
        UniJSCallback callback = events.get(type);
        if (callback != null) {
            callback.invokeAndKeepAlive(params);
        }
    }

    public void onActivityDestroy() {
    }

    /** The host calls this when the component leaves the page. */
    public void destroy() {
    }
}
