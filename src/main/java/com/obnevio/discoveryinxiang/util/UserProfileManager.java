/*
 * Keeps the signed-in user's profile in a process-wide singleton, held in three places: an
 * in-memory CommonUserInfo, a LiveData that observers watch, and default preferences that outlive
 * the process. fetchUserProfile downloads the profile and hands it to saveUserInfo, which fills
 * all three, then tells the avatar listener. Each getter prefers the in-memory copy and falls back
 * to the stored preference only while that copy is null, so after a restart values come from
 * preferences until the next save.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.evernote.PreferenceHelper;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import network.HttpClient;
import request.HttpRequest;
import app.download.ResponseCallback;

/**
 * Note: 存储用户的个人信息（用登录用户）
 */
public class UserProfileManager {
    private CommonUserInfo cachedUserInfo;
    private AvatarListener avatarListener;
    /**
     * Set only by saveUserInfo; clearUserInfo and updateAvatarUrl do not post a new value to it.
     */
    public MutableLiveData<CommonUserInfo> userInfoLiveData = new MutableLiveData<>();

    private UserProfileManager() {
    }

    public static UserProfileManager getInstance() {
        return InstanceHolder.instance;
    }

    public String getAvatarUrl() {
        // Once a profile is cached, its field is returned as is, even when null or empty, instead
        // of the stored value.
        if (cachedUserInfo == null) {
            return PreferenceHelper.getDefaultPreferences().getString("pref_key_profile_avatar_url", "");
        } else {
            return cachedUserInfo.avatarUrl;
        }
    }

    public String getBackgroundImageUrl() {
        if (cachedUserInfo == null) {
            return PreferenceHelper.getDefaultPreferences().getString("pref_key_profile_bg_url", "");
        } else {
            return cachedUserInfo.backgroundImageUrl;
        }
    }

    public CommonUserInfo getUserInfo() {
        // Builds a new object from the getters on each call, so callers can change it without
        // touching the cached profile; userId falls back to 0 when nothing is stored.
        CommonUserInfo info = new CommonUserInfo();
        info.avatarUrl = getAvatarUrl();
        info.nickname = getNickname();
        info.userId = cachedUserInfo == null ? PreferenceHelper.getDefaultPreferences().getInt("pref_key_profile_uid", 0) : cachedUserInfo.userId;
        info.backgroundImageUrl = getBackgroundImageUrl();
        info.introduction = getIntroduction();
        info.registerTime = getRegisterTime();
        return info;
    }

    public String getEncryptedUserId() {
        if (cachedUserInfo == null) {
            return PreferenceHelper.getDefaultPreferences().getString("pref_key_profile_encrypted_user_id", "");
        } else {
            return cachedUserInfo.encryptedUserId;
        }
    }

    public String getIntroduction() {
        if (cachedUserInfo == null) {
            return PreferenceHelper.getDefaultPreferences().getString("pref_key_profile_intro", "");
        } else {
            return cachedUserInfo.introduction;
        }
    }

    public String getNickname() {
        if (cachedUserInfo == null) {
            return PreferenceHelper.getDefaultPreferences().getString("pref_key_profile_nickname", "");
        } else {
            return cachedUserInfo.nickname;
        }
    }

    public long getRegisterTime() {
        if (cachedUserInfo == null) {
            return PreferenceHelper.getDefaultPreferences().getLong("pref_key_profile_register_time", 0);
        } else {
            return cachedUserInfo.registerTime;
        }
    }

    /**
     * True once a profile has been loaded or saved for this user (a stored user id is never 0).
     */
    public static boolean hasUserInfo() {
        return getInstance().cachedUserInfo != null
                || PreferenceHelper.getDefaultPreferences().getInt("pref_key_profile_uid", 0) != 0;
    }

    public static boolean isLoggedIn() {
        return androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService() && ServiceLocator.accountManager().getAccount().isLoggedIn();
    }

    /**
     * 获取服务端用户的个人信息
     */
    public void fetchUserProfile() {
        String auth = "";
        try {
            auth = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception ignore) {
        }
        HttpRequest request = HttpClient.getInstance().newRequest();
        request.addHeader("auth", auth);
        request.url(ServiceLocator.accountManager().getAccount().getInfo()
                .getServiceUrl() + "/third/profile/public/restful/public-user-profile");
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) {
                    return;
                }
                // The profile must sit under a userProfile object in the response; an unparseable
                // body or a missing object ends the callback without saving or notifying anyone.
                JSONObject profileObject = jsonObject.optJSONObject("userProfile");
                if (profileObject == null) {
                    return;
                }
                String profile = profileObject.toString();
                Gson gson = new Gson();
                // Any numeric field Gson leaves at 0 or string it leaves null is skipped by
                // saveUserInfo when writing preferences.
                CommonUserInfo info = gson.fromJson(profile, CommonUserInfo.class);
                saveUserInfo(info);
                // The listener is called only after the save, so getAvatarUrl inside
                // onAvatarChanged already returns the new url.
                if (avatarListener != null) {
                    avatarListener.onAvatarChanged(info.avatarUrl);
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d("requestPersonalInfo", msg);
            }
        });
    }

    /**
     * 保存用户信息
     */
    public synchronized void saveUserInfo(CommonUserInfo info) {
        if (info == null) {
            return;
        }
        cachedUserInfo = info;
        // LiveData.setValue must be called on the main thread, so this method must be too.
        userInfoLiveData.setValue(info);
        SharedPreferences preferences = PreferenceHelper.getDefaultPreferences();
        // Each field is written only when it carries a value (non-zero number or non-empty
        // string); a partial profile therefore leaves older stored values in place, so getters
        // return the partial values now but the older ones after a restart. Introduction is only
        // null-checked, so an empty one replaces the stored text.
        if (info.userId != 0) {
            preferences.edit().putInt("pref_key_profile_uid", info.userId).apply();
        }
        if (!TextUtils.isEmpty(info.nickname)) {
            preferences.edit().putString("pref_key_profile_nickname", info.nickname).apply();
        }
        if (info.introduction != null) {
            preferences.edit().putString("pref_key_profile_intro", info.introduction).apply();
        }
        if (!TextUtils.isEmpty(info.avatarUrl)) {
            preferences.edit().putString("pref_key_profile_avatar_url", info.avatarUrl).apply();
        }
        if (!TextUtils.isEmpty(info.backgroundImageUrl)) {
            preferences.edit().putString("pref_key_profile_bg_url", info.backgroundImageUrl).apply();
        }
        if (info.registerTime != 0) {
            preferences.edit().putLong("pref_key_profile_register_time", info.registerTime).apply();
        }
        if (!TextUtils.isEmpty(info.encryptedUserId)) {
            preferences.edit().putString("pref_key_profile_encrypted_user_id", info.encryptedUserId).apply();
        }

    }

    /**
     * Forgets the signed-out user's profile, kept and stored, so that the next user's getters read no trace of it.
     */
    public synchronized void clearUserInfo() {
        // Only the cache and the stored keys are cleared; userInfoLiveData keeps its last value
        // and the avatar listener stays registered.
        cachedUserInfo = null;
        PreferenceHelper.getDefaultPreferences().edit().remove("pref_key_profile_uid").remove("pref_key_profile_nickname")
                .remove("pref_key_profile_intro").remove("pref_key_profile_avatar_url").remove("pref_key_profile_bg_url")
                .remove("pref_key_profile_register_time").remove("pref_key_profile_encrypted_user_id").apply();
    }

    public void updateAvatarUrl(String url) {
        // Changes the cached object in place, the same instance saveUserInfo gave
        // userInfoLiveData, without posting a new value or calling the avatar listener; the url is
        // stored even when empty, unlike in saveUserInfo.
        if (cachedUserInfo != null) {
            cachedUserInfo.avatarUrl = url;
        }
        PreferenceHelper.getDefaultPreferences().edit().putString("pref_key_profile_avatar_url", url).apply();
    }

    public static class InstanceHolder {
        /**
         * Holder idiom: the instance is created when InstanceHolder is first initialised, on the
         * first getInstance call, and the JVM makes class initialisation thread-safe.
         */
        private static UserProfileManager instance = new UserProfileManager();
    }

    public interface AvatarListener {
        void onAvatarChanged(String url);
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and passing null stops the
     * notifications from fetchUserProfile.
     */
    public void setAvatarListener(AvatarListener avatarListener) {
        this.avatarListener = avatarListener;
    }
}
