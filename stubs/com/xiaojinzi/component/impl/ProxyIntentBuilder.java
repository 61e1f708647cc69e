// Stand-in for the xiaojinzi Component router's ProxyIntentBuilder: an Intent for a proxy activity that carries a route to open later.
package com.xiaojinzi.component.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaojinzi.component.Component;

public class ProxyIntentBuilder {
    private String hostAndPath;
    private Class<? extends Activity> proxyActivity;
    private final Bundle bundle = new Bundle();

    ProxyIntentBuilder() {
    }

    public ProxyIntentBuilder hostAndPath(String hostAndPath) {
        this.hostAndPath = hostAndPath;
        return this;
    }

    public ProxyIntentBuilder proxyActivity(Class<? extends Activity> proxyActivity) {
        this.proxyActivity = proxyActivity;
        return this;
    }

    public ProxyIntentBuilder putAll(Bundle bundle) {
        this.bundle.putAll(bundle);
        return this;
    }

    /** The Intent opens the proxy activity; Router.with(context).proxyBundle(its extras).forward() then opens the route. */
    public Intent buildProxyIntent() {
        if (proxyActivity == null) {
            throw new IllegalStateException("proxyActivity is not set");
        }
        Intent intent = new Intent(Component.getApplication(), proxyActivity);
        intent.putExtra(Router.EXTRA_ROUTER_PROXY_INTENT, true);
        intent.putExtra(Router.EXTRA_ROUTER_PROXY_INTENT_URL, hostAndPath);
        intent.putExtra(Router.EXTRA_ROUTER_PROXY_INTENT_BUNDLE, bundle);
        return intent;
    }
}
