// Stand-in for the xiaojinzi Component router's ModuleRouterImpl: base of a module's generated router, which fills routerBeanMap with its routes.
package com.xiaojinzi.component.impl;

import com.xiaojinzi.component.bean.RouterBean;

import java.util.HashMap;
import java.util.Map;

public abstract class ModuleRouterImpl {
    protected final Map<String, RouterBean> routerBeanMap = new HashMap<>();
    private boolean initialized;

    public abstract String getHost();

    public void initMap() {
    }

    synchronized RouterBean find(String key) {
        if (!initialized) {
            initialized = true;
            initMap();
        }
        return routerBeanMap.get(key);
    }
}
