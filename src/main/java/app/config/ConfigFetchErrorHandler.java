/*
 * Handles a failed config fetch by ignoring the error and running the given fallback callback,
 * which reloads that namespace from its saved file.
 */
package app.config;

import io.reactivex.functions.Consumer;

class ConfigFetchErrorHandler implements Consumer {
    final ConfigManager.Callback callback;

    ConfigFetchErrorHandler(ConfigManager configManager, ConfigManager.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object t) throws Exception {
        Throwable throwable = (Throwable) t;
        callback.run();
    }
}
