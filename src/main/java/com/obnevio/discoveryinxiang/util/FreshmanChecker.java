/*
 * Asks the server whether the signed-in user is new and reports the answer through a three-method
 * listener, caching it in a preferences file named per user id. A stored false ends later checks
 * early with onCachedStatus, while a stored or default true sends the request again. The response
 * callback writes the fresh answer through the preferences field set earlier in checkFreshman,
 * then tells the listener.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.PreferenceHelper;
import com.evernote.util.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

import network.HttpClient;
import request.HttpRequest;
import app.download.ResponseCallback;

/**
 * Note: 检查是否新用户
 */
public class FreshmanChecker {
    private SharedPreferences preferences;

    public void checkFreshman(final FreshmanListener listener) {
        String auth = "";
        // If the token cannot be read, the request is still sent with an empty auth header.
        try {
            auth = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception ignore) {
        }
        preferences = PreferenceHelper.getFilePreferences("pref_freshman_checker" + ServiceLocator.accountManager().getAccount().getInfo().getUserId());
        boolean isFreshman = preferences.getBoolean("pref_key_is_freshman", true);
        // 本地已记录为非新用户时直接使用本地sp的状态
        if (!isFreshman) {
            listener.onCachedStatus(false);
            return;
        }
        String baseUrl = androidx.appcompat.app.GeneralUtils.serviceUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            // With no service URL the method returns without calling any listener method.
            return;
        }
        HttpRequest request = HttpClient.getInstance().newRequest();
        request.url(baseUrl + "/third/discovery/client/restful/public/blog-user/freshman");
        request.addHeader("auth", auth);
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                JSONObject jsonObject = null;
                // The status code is not checked; any body that parses as a JSON object counts as
                // an answer, and an unparseable one is reported as a failed request.
                try {
                    jsonObject = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) {
                    if (listener != null) {
                        listener.onStatusRequestFailed();
                    }
                    return;
                }
                // optBoolean yields false when the key is missing, so such a response is stored as
                // non-freshman, and later checks stop at that cached value without asking the
                // server.
                boolean isFreshman = jsonObject.optBoolean("isFreshman");
                // 保存状态到配置
                androidx.activity.result.MiscUtils.putBoolean(preferences, "pref_key_is_freshman", isFreshman);
                if (listener != null) {
                    listener.onStatusReceived(isFreshman);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onStatusRequestFailed();
                }
            }
        });
    }

    public interface FreshmanListener {
        void onCachedStatus(boolean isFreshman);

        void onStatusReceived(boolean isFreshman);

        void onStatusRequestFailed();
    }
}
