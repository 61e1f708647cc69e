// Stand-in for the xiaojinzi Component router's Router: looks a host and path up in the registered module routers and opens the Intent its route builds.
package com.xiaojinzi.component.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.xiaojinzi.component.bean.RouterBean;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Router {
    static final String EXTRA_ROUTER_PROXY_INTENT = "router_proxy_intent";
    static final String EXTRA_ROUTER_PROXY_INTENT_URL = "router_proxy_intent_url";
    static final String EXTRA_ROUTER_PROXY_INTENT_BUNDLE = "router_proxy_intent_bundle";
    private static final String TAG = "Router";
    private static final List<ModuleRouterImpl> MODULES = new CopyOnWriteArrayList<>();

    private Router() {
    }

    /** Registers the generated router of a module, com.xiaojinzi.component.impl.<Module>RouterGenerated. */
    public static void registerModule(String moduleName) {
        String className = "com.xiaojinzi.component.impl."
                + moduleName.substring(0, 1).toUpperCase(Locale.ROOT) + moduleName.substring(1) + "RouterGenerated";
        try {
            MODULES.add((ModuleRouterImpl) Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "No router for module " + moduleName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + className, e);
        }
    }

    public static ProxyIntentBuilder newProxyIntentBuilder() {
        return new ProxyIntentBuilder();
    }

    public static Navigator with(Context context) {
        return new Navigator(context);
    }

    /** "scheme://path" and "scheme:/path" name the same route. */
    static RouterBean find(String hostAndPath) {
        String key = hostAndPath.replaceFirst("://", ":/");
        for (ModuleRouterImpl module : MODULES) {
            RouterBean bean = module.find(key);
            if (bean != null) {
                return bean;
            }
        }
        return null;
    }

    public static final class Navigator {
        private final Context context;
        private String hostAndPath;
        private final Bundle bundle = new Bundle();

        Navigator(Context context) {
            this.context = context;
        }

        /**
         * Takes the route that a proxy Intent (ProxyIntentBuilder) carries in its extras: its bundle, and the query of
         * its URL (such as obnevio://openDiscoveryHomePage?userID=2), whose parameters the routes read from the same
         * bundle.
         */
        public Navigator proxyBundle(Bundle proxyBundle) {
            hostAndPath = proxyBundle.getString(EXTRA_ROUTER_PROXY_INTENT_URL);
            Bundle extras = proxyBundle.getBundle(EXTRA_ROUTER_PROXY_INTENT_BUNDLE);
            if (extras != null) {
                bundle.putAll(extras);
            }
            if (hostAndPath != null && hostAndPath.contains("?")) {
                Uri uri = Uri.parse(hostAndPath);
                for (String name : uri.getQueryParameterNames()) {
                    bundle.putString(name, uri.getQueryParameter(name));
                }
                hostAndPath = hostAndPath.substring(0, hostAndPath.indexOf('?'));
            }
            return this;
        }

        /** Opens the route; does nothing (and logs) when no route matches or its call builds no Intent. */
        public void forward() {
            RouterBean bean = hostAndPath == null ? null : find(hostAndPath);
            if (bean == null || bean.getCustomerIntentCall() == null) {
                Log.w(TAG, "No route for " + hostAndPath);
                return;
            }
            Intent intent = bean.getCustomerIntentCall().get(new RouterRequest(context, bundle));
            if (intent == null) {
                return;
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
