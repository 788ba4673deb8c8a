/*
 * Stand-in for the uni-app/Weex host program that loads the plug-ins (not served by any registry).
 * Only the members that the plug-ins call, plus what the host's part needs to drive them.
 */
package io.dcloud.feature.uniapp;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.HashMap;
import java.util.Map;

/** Keeps what the hooks register, so that the host can make a module or component by its name. */
public class UniSDKEngine {
    private static final Map<String, Class<?>> modules = new HashMap<>();
    private static final Map<String, Class<?>> components = new HashMap<>();

    public static boolean registerUniModule(String name, Class<? extends UniModule> moduleClass) throws WXException {
        if (name == null || moduleClass == null) {
            throw new WXException("module name or class is null");
        }
        modules.put(name, moduleClass);
        return true;
    }

    public static boolean registerUniComponent(String name, Class<? extends UniComponent> componentClass) throws WXException {
        if (name == null || componentClass == null) {
            throw new WXException("component name or class is null");
        }
        components.put(name, componentClass);
        return true;
    }

    public static Class<?> getModuleClass(String name) {
        return modules.get(name);
    }

    public static Class<?> getComponentClass(String name) {
        return components.get(name);
    }

    /** Host part: makes a module as script asks for it, on the given page instance. */
    public static <T extends UniModule> T createModule(Class<T> moduleClass, UniSDKInstance instance) {
        try {
            T module = moduleClass.getDeclaredConstructor().newInstance();
            module.mUniSDKInstance = instance;
            module.mWXSDKInstance = instance;
            return module;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static UniModule createModule(String name, UniSDKInstance instance) {
        Class<?> moduleClass = modules.get(name);
        return moduleClass == null ? null : createModule((Class<UniModule>) moduleClass, instance);
    }

    /** Host part: makes a component, builds its host view and adds it to the parent. */
    public static <T extends UniComponent<?>> T createComponent(Class<T> componentClass, UniSDKInstance instance, AbsVContainer parent) {
        try {
            T component = componentClass.getConstructor(UniSDKInstance.class, AbsVContainer.class,
                    io.dcloud.feature.uniapp.ui.action.AbsComponentData.class)
                    .newInstance(instance, parent, new io.dcloud.feature.uniapp.ui.action.AbsComponentData());
            component.createView();
            return component;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
