// Stand-in for the xiaojinzi Component router's Component: starts the router and, with autoRegisterModule, registers the app module's generated routes.
package com.xiaojinzi.component;

import android.app.Application;

import com.xiaojinzi.component.impl.Router;

public final class Component {
    private static Config config;

    private Component() {
    }

    public static void init(boolean isDebug, Config config) {
        Component.config = config;
        if (config.isAutoRegisterModule()) {
            Router.registerModule("app");
        }
    }

    /** Throws when init was not called. */
    public static void check() {
        if (config == null) {
            throw new IllegalStateException("Component has not been initialized: call Component.init first");
        }
    }

    public static Application getApplication() {
        check();
        return config.getApplication();
    }
}
