/*
 * Process-wide holder for one EverhubConfig, created empty with the holder and returned by
 * reference, so changes made through getConfig are seen by every caller.
 */
package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.model.EverhubConfig;

public class EverhubConfigHolder {
    private EverhubConfig config = new EverhubConfig();

    private EverhubConfigHolder() {
    }

    static class InstanceHolder {
        static EverhubConfigHolder instance = new EverhubConfigHolder();
    }

    public static EverhubConfigHolder getInstance() {
        return InstanceHolder.instance;
    }

    public EverhubConfig getConfig() {
        return this.config;
    }
}
