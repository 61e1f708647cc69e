package config;

import app.config.ConfigManager;

/**
 * Typed reads of remote config values; the values are ConfigManager's.
 */
public final class RemoteConfig {
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The value under key as an int, or defaultValue when it is missing or not a number. */
    public int getInt(String key, int defaultValue) {
        Integer value = ConfigManager.getInstance().getConfig(key, defaultValue);
        return value != null ? value : defaultValue;
    }
}
