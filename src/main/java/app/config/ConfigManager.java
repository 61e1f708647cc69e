/*
 * Keeps app settings from a remote config service in a concurrent string map and serves them
 * converted to the type of the caller's default. A refresh posts one request per namespace on the
 * computation scheduler. A successful response is merged into the map and saved as a file named
 * after the namespace; a failed one loads that file instead. Values under keys starting with
 * "NameSpace_" name further namespaces to fetch. loadSavedFiles fills the map from every saved
 * file, and the shared loadedFileNames set lets each file name be read at most once.
 */
package app.config;

import android.text.TextUtils;

import com.evernote.PreferenceHelper;
import com.evernote.client.ServerEnvironment;
import com.evernote.util.BitmapFileUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.google.gson.Gson;

import io.reactivex.internal.operators.single.SingleFromCallable;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.plugins.RxJavaPlugins;
import app.rx.RxSchedulers;
import logging.TaggedLogger;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;

import io.reactivex.functions.Consumer;

public class ConfigManager {

    static final TaggedLogger LOG = TaggedLogger.forClass(ConfigManager.class);
    private static volatile ConfigManager instance = null;
    private Gson gson = new Gson();
    /**
     * Holds the raw strings from the JSON, and getConfig converts them on read. A later write for
     * the same key replaces the earlier value, whichever source it came from.
     */
    private ConcurrentHashMap<String, String> configValues = new ConcurrentHashMap();
    /**
     * Names of files already read by readJsonFile, compared by name only. It is a plain HashSet,
     * so it is touched only while holding this object's lock, because reads run on scheduler
     * threads.
     */
    private Set<String> loadedFileNames = new HashSet();

    /**
     * Static, and zero until the first refresh; refreshIfStale does nothing while it is zero.
     */
    private static long lastFetchTime = 0L;


    /**
     * The custom service when one is set; else production builds use the production host and every
     * other build uses staging. The fetch path is appended to this.
     */
    static String getServerUrl(ConfigManager configManager) {
        String custom = com.evernote.ui.helper.ServiceHostProvider.getCustomServiceUrl();
        if (custom != null) {
            return custom;
        }
        String url;
        if (ServerEnvironment.isProduction()) {
            url = "https://config.app.example";
        } else {
            url = "https://config.stage.example";
        }
        // Only the built-in hosts reach this log, because a custom URL returns earlier.
        LOG.infoWithThrowable("apollo server url : " + url, null);
        return url;
    }

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        // Double-checked locking. The volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (instance == null) {
                synchronized (ConfigManager.class) {
                    if (instance == null) {
                        instance = new ConfigManager();
                    }
                }
        }
        return instance;
    }


    public static void refreshIfStale() {
        // 900000 ms is 15 minutes. With the last refresh at time T, this forces a fetch once more
        // than 15 minutes have passed, bypassing the request interval check in refresh.
        if (lastFetchTime > 0L && System.currentTimeMillis() - lastFetchTime > 900000L) {
            getInstance().refresh(true);
        }
    }

    private void refresh(boolean force) {
        // Recorded before the interval check, so even a refresh that skips the fetch restarts the
        // 15-minute staleness window.
        lastFetchTime = System.currentTimeMillis();
        // Without force, it fetches only when more than config_request_interval hours have passed
        // since the stored request time; with the default 24 that is 86,400,000 ms. The long
        // literal keeps the multiplication from overflowing int. A missing preference reads as 0,
        // so with the default interval the first run fetches.
        if (force || System.currentTimeMillis() -
                PreferenceHelper.getDefaultPreferences().getLong("last_request_time", 0L) > getConfig("config_request_interval", 24).intValue()
                        * 3600000L) {

            fetchNamespace("application");
            // Stamped as soon as the fetch starts, not when it succeeds, so a failed request still
            // waits a full interval before the next unforced try.
            PreferenceHelper.getDefaultPreferences().edit().putLong("last_request_time", System.currentTimeMillis()).apply();
        }
    }
    public void refreshIfNeeded() {
        refresh(false);
    }

    public void fetchNamespace(String namespace) {
        // Fallback when the request fails: load the namespace from a local file
        Callback callback = new Callback() {
            @Override
            public void run() {
                JSONObject json = loadConfigFile(namespace);
                applyJson(ConfigManager.this, json);
            }
        };
        if (!StringUtils.isEmptyText(namespace)) {

            Single responseJson = null;
            try {
                // The namespace is the last path segment; for example, "application" ends the path
                // with /default/application.
                String url = String.format("/configfiles/json/YOUR_APP_ID/default/%s", namespace);

                try {
                    ConfigFetchTask task = new ConfigFetchTask(this, url);
                    // Nothing runs until subscribe; the task then runs on a computation thread.
                    responseJson = RxJavaPlugins.onAssembly(new SingleFromCallable<>(task));

                } catch (Exception e) {
                    e.printStackTrace();
                    responseJson = null;
                }

                // The request and both handlers run on the computation scheduler, so this method
                // returns before any config is applied. If the Single could not be built, it is
                // null here and the call throws, which the outer catch turns into the file
                // fallback.
                responseJson.subscribeOn(RxSchedulers.computationScheduler())
                        .observeOn(RxSchedulers.computationScheduler())
                        .subscribe(new ConfigFetchSuccessHandler(this, namespace, callback),
                                        new ConfigFetchErrorHandler(this, callback));
            } catch (Exception e) {
                callback.run();
                LOG.errorWithThrowable("Response json object or callback is null.", null);
            }
        } else {
            // For an empty namespace neither the network nor the file is tried; only the error is
            // logged.
            LOG.errorWithThrowable("Wrong parameters : Url might be invalid or callback is null.", null);
        }
    }


    public void forceRefresh() {
        refresh(true);
    }
    public <T> T getConfig(String key, T defaultValue) {
        // The map holds only Strings, so this unchecked cast does not fail; value is still raw
        // text until it is converted below.
        T value = (T) configValues.get(key);
        if (value == null) {
            value = defaultValue;
        } else {
            Class oClass = null;
            // The target type comes from the default's runtime class, so only String, Integer,
            // Boolean, Double and Long are converted. Any other default, such as a Float, is
            // logged and returned unchanged.
            if (defaultValue instanceof String) {
                oClass = String.class;
            } else if (defaultValue instanceof Integer) {
                oClass = Integer.class;
            } else if (defaultValue instanceof Boolean) {
                oClass = Boolean.class;
            } else if (defaultValue instanceof Double) {
                oClass = Double.class;
            } else if (defaultValue instanceof Long) {
                oClass = Long.class;
            } else {
                LOG.errorWithThrowable(new StringBuilder().append("unknown type:").append(defaultValue.getClass()).toString(), null);
            }
            if (oClass != null) {
                if (oClass == String.class) {
                    return (T) value;
                }
                try {
                    // Gson parses the text as JSON. Stored "48" with default 24 gives 48, and
                    // "true" with default false gives true. "abc" with an Integer default throws
                    // and falls back to the default.
                    value = (T) gson.fromJson((String) value, oClass);
                } catch (Exception e) {
                    e.printStackTrace();
                    value = defaultValue;
                }
                // Gson yields null for text such as "null", which also returns the default.
                if (value == null) {
                    return defaultValue;
                }
            } else {
                value = defaultValue;
                return value;
            }
        }
        return value;
    }

    /**
     * The typed getters below all delegate to getConfig unchanged. Conversion follows the
     * default's class, not the declared return type.
     */
    public <T> T get(String key, T defaultValue) {
        return getConfig(key, defaultValue);
    }

    public <T> T getValue(String key, T defaultValue) {
        return getConfig(key, defaultValue);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        return getConfig(key, defaultValue);
    }

    public Integer getInt(String key, Integer defaultValue) {
        return getConfig(key, defaultValue);
    }

    public Integer getIntegerConfiguration(String key, Integer defaultValue) {
        return getConfig(key, defaultValue);
    }

    public String getStringConfiguration(String key, String defaultValue) {
        return getConfig(key, defaultValue);
    }

    /** Reads the saved namespaces again (see loadSavedFiles). */
    public void reloadCachedConfig() {
        loadSavedFiles();
    }

    /**
     * Always passes skipNameSpace false, so the "NameSpace_" entries of a fetched response or a
     * fallback file start further fetches.
     */
    static void applyJson(ConfigManager configManager, JSONObject json) {
        configManager.putConfigs(json, false);
    }

    private void putConfigs(JSONObject json, boolean skipNameSpace) {
        // Null comes from a failed or repeated file read; nothing changes then.
        if (json == null) {
            return;
        }
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = null;
            try {
                // optString turns non-string JSON values into text; for example, 30 becomes "30"
                // and a nested object becomes its JSON text. getConfig later parses that text
                // back.
                value = json.optString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Empty strings are skipped, so an empty value cannot clear an earlier one.
            if (!TextUtils.isEmpty(value)) {
                // The value names another namespace: "NameSpace_x": "feed" triggers
                // fetchNamespace("feed"), and the key itself is not stored.
                if (key.startsWith("NameSpace_")) {
                    // Skipped for saved files, so loading from disk does not start network
                    // requests.
                    if (!skipNameSpace) {
                        fetchNamespace(value);
                    }
                } else {
                    configValues.put(key, value);
                }
            }
        }
    }

    /**
     * This reads from config_file/ under the data path, where saved fetches are written.
     */
    private JSONObject loadConfigFile(String namespace) {
        JSONObject json = null;
        if (!TextUtils.isEmpty(namespace)) {
            File file = new File(ServiceLocator.file().getFilesDirPath().concat("/config_file/"), namespace); // config_file/ in the app's files folder (no checked exception here)
            json = readJsonFile(file);
        }
        return json;
    }

    private JSONObject readJsonFile(File file) {
        if (file == null) {
            return null;
        }
        // Each file is only read once
        synchronized (this) {
            if (loadedFileNames.contains(file.getName())) {
                return null;
            }
            // Nothing removes names from this set. Once loadSavedFiles has read a namespace's
            // file, a later fetch fallback for that namespace gets null.
            loadedFileNames.add(file.getName());
        }
        JSONObject json = null;
        if (file.exists()) {
            try {
                // IO and JSON parse errors are printed and leave json null, which the log below
                // reports as not existing.
                json = new JSONObject(BitmapFileUtil.readFile(file).toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            LOG.debugWithThrowable(new StringBuilder().append("loadJsonFromFile : ").append(file.getName()).append(" is not existed.").toString(), null);
        } else {
            LOG.debugWithThrowable(new StringBuilder().append("loadJsonFromFile : ").append(file.getName()).append(" loaded. ").append(json.toString()).toString(), null);
        }
        return json;
    }




    public void loadSavedFiles() {
        Callable callable = new Callable() {
            public Object call() throws Exception {
                // Lists the saved config files on the subscribing computation thread rather than
                // the caller's.
                return BitmapFileUtil.listFiles(ServiceLocator.file().getFilesDirPath().concat("/config_file/"), false);
            }
        };

        RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable))
                .subscribeOn(RxSchedulers.computationScheduler())
                .observeOn(RxSchedulers.computationScheduler())
                .subscribe(
                (Consumer) new Consumer() {
                    public void accept(Object t) throws Exception {
                        List<File> fileList = (List<File>) t;
                        // A null or empty listing means there is nothing to load.
                        if (fileList != null && fileList.size() != 0) {
                            for (File file : fileList) {
                                LOG.infoWithThrowable(new StringBuilder().append("ConfigManager : generateMapFromSavedFile ").append(file.getName()).toString(), null);
                                // Each file's keys overwrite existing ones in listing order.
                                // skipNameSpace true keeps saved namespace references from being
                                // fetched.
                                putConfigs(readJsonFile(file), true);
                            }
                        }
                    }
                },
                (Consumer) new Consumer() {
                    public void accept(Object t) throws Exception {
                        final Throwable throwable = (Throwable) t;
                        // Failures are only logged, and the map keeps its current values.
                        LOG.errorWithThrowable(throwable.getMessage(), null);
                    }
                });
    }


     /**
      * Fallback run when a fetch fails or cannot be set up; fetchNamespace's implementation loads
      * and applies the namespace's saved file.
      */
     interface Callback {
        public abstract void run();
    }

    static void saveConfigFile(final ConfigManager configManager, String namespace, String data) {
        // Uses the same folder and file naming as loadConfigFile, so the saved response is what
        // that namespace's fallback reads later.
        final File file = new File(ServiceLocator.file().getFilesDirPath().concat("/config_file/"), namespace);
        try {
            // The JSON text is encoded with the platform default charset.
            BitmapFileUtil.writeFile(file.getAbsolutePath(), data.getBytes());
            LOG.debugWithThrowable(new StringBuilder().append("config file path : ").append(file.getAbsolutePath()).toString(), null);
            LOG.debugWithThrowable(new StringBuilder().append("save config data to file : ").append(data).toString(), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
