/*
 * Stand-in for the uni-app/Weex host program that loads the plug-ins (not served by any registry).
 * Only the members that the plug-ins call, plus what the host's part needs to drive them.
 */
package com.taobao.weex;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.common.UniModule;

/** The Weex name of the engine; it registers into the same table. */
public class WXSDKEngine extends UniSDKEngine {

    public static boolean registerModule(String name, Class<? extends UniModule> moduleClass) throws WXException {
        return registerUniModule(name, moduleClass);
    }

    /** A module that the host tells when its page goes away. */
    public abstract static class DestroyableModule extends UniModule {
        public abstract void destroy();
    }
}
