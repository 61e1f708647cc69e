/*
 * Builds and sends the config request for one namespace path and returns the parsed JSON body. It
 * posts a form with a build number, the device language and country, the distribution channel and,
 * when an account is signed in, its user id. The URL is the server base from ConfigManager plus
 * the given path. Any exception is printed and becomes a null result.
 */
package app.config;

import app.worker.BuildInfo;

import com.evernote.Evernote;
import com.evernote.util.HttpUtil;
import com.evernote.util.ServiceLocator;

import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONObject;

class ConfigFetchTask implements Callable {
    final ConfigManager configManager;
    final String path;

    ConfigFetchTask(ConfigManager configManager, String path) {
        this.configManager = configManager;
        this.path = path;
    }

    @Override
    public Object call() throws Exception {
        // Stays null if any step throws. In RxJava 2, a Callable returning null inside
        // SingleFromCallable is signalled as an error, so fetchNamespace's error handler and its
        // file fallback run.
        JSONObject jsonObject = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("versionCode", String.valueOf(1482));
            builder.add("language", Locale.getDefault().getLanguage());
            builder.add("channel", BuildInfo.getInstance(Evernote.getAppContext()).getChannel());
            builder.add("country", Locale.getDefault().getCountry());
            // The uid field is sent only for a signed-in account; otherwise the form carries four
            // fields.
            if (ServiceLocator.accountManager().isLoggedIn()) {
                builder.add("uid", String.valueOf(ServiceLocator.accountManager().getAccount().getUserId()));
            }
            String url = ConfigManager.getServerUrl(configManager).concat(path);
            Request.Builder postUrlRequest = HttpUtil.newRequest(url);
            postUrlRequest.method("POST", builder.build());
            ConfigManager.LOG.infoWithThrowable("ConfigManager : start to fetch config info. " + url, null);

            jsonObject = HttpUtil.executeForJson(postUrlRequest.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
