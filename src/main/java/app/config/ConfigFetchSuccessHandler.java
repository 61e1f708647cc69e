/*
 * Handles a finished config fetch. A non-null JSON response is merged into the manager's values
 * and then written to the namespace's file, so a later fallback can read it.
 */
package app.config;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

class ConfigFetchSuccessHandler implements Consumer {
    final ConfigManager configManager;
    final String namespace;
    final ConfigManager.Callback callback;

    ConfigFetchSuccessHandler(ConfigManager configManager, String namespace, ConfigManager.Callback callback) {
        this.configManager = configManager;
        this.namespace = namespace;
        this.callback = callback;
    }

    @Override
    public void accept(Object o) throws Exception {
        JSONObject json = (JSONObject) o;
        if (json != null) {
            // Applying before saving means the in-memory values update even when the write fails,
            // since saveConfigFile only prints an IOException.
            ConfigManager.applyJson(configManager, json);
            ConfigManager.saveConfigFile(configManager, namespace, json.toString());
        } else {
            callback.run();
        }
    }
}
