package com.evernote.engine.gnome;

import android.app.Activity;
import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.util.HandlerUtils;
import com.evernote.util.HttpUtil;

import callbacks.ContentCallback;
import logging.TaggedLogger;
import network.HttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The in-app (gnome) message engine's run state: started with the home screen, paused
 * (setActive(false)) while a payment screen is in front, switched off and on (setEnabled), and
 * shut down.
 */
public final class SyncEngine {

    private static final TaggedLogger LOG = TaggedLogger.forClass(SyncEngine.class);
    private static final SyncEngine INSTANCE = new SyncEngine();

    private boolean started;
    private boolean active = true;
    private boolean enabled = true;

    private SyncEngine() {
    }

    public static SyncEngine getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Activity activity) {
        if (started) {
            return;
        }
        started = true;
        LOG.debugWithThrowable("start - started from " + activity.getClass().getSimpleName(), null);
    }

    public synchronized void shutdown() {
        started = false;
    }

    /** false while a screen that must not be interrupted (payment) is in front. */
    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The account's device count and the limit its tier advertises. */
    public abstract static class DeviceLimit {
        public abstract int getCurrentDevicesUsed();

        public abstract int getAdvertisedDeviceLimit();
    }

    private volatile boolean screenVisible;
    private volatile boolean didUpgrade;

    /** Whether an engine screen is on show (between its onStart and onStop). */
    public void setScreenVisible(boolean visible) {
        this.screenVisible = visible;
    }

    /** Set once a purchase from an engine screen went through; the screen consumes it. */
    public boolean getDidUpgrade() {
        return didUpgrade;
    }

    public void setDidUpgrade(boolean didUpgrade) {
        this.didUpgrade = didUpgrade;
    }

    /** Fetches the device management page from the account's web prefix. */
    public void loadManageDevicesContent(AbstractAccount account, ContentCallback callback) {
        loadContent(account, account.getAccountInfo().getWebPrefixUrl() + "/ManageDevices.action", callback);
    }

    /** Fetches a choice screen (of the given type, for a note or attachment when named) from the account's web prefix. */
    public void loadChoiceScreenContent(AbstractAccount account, int screenType, String noteGuid, String attachmentUri,
                                        boolean isLinked, ContentCallback callback) {
        Uri.Builder url = Uri.parse(account.getAccountInfo().getWebPrefixUrl() + "/ChoiceScreen.action").buildUpon()
                .appendQueryParameter("screenType", String.valueOf(screenType))
                .appendQueryParameter("linked", String.valueOf(isLinked));
        if (noteGuid != null) {
            url.appendQueryParameter("noteGuid", noteGuid);
        }
        if (attachmentUri != null) {
            url.appendQueryParameter("attachmentUri", attachmentUri);
        }
        loadContent(account, url.build().toString(), callback);
    }

    /** Fetches the page off the main thread and hands it (null on failure) to the callback on the main thread. */
    private void loadContent(AbstractAccount account, String url, ContentCallback callback) {
        new Thread(() -> {
            String html = null;
            try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(
                    HttpUtil.newRequest(url).addHeader("auth", account.getAccountInfo().getAuthToken()).build()).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    html = body.string();
                }
            } catch (Exception e) {
                LOG.errorWithThrowable("loadContent - fetching " + url + " failed", e);
            }
            final String content = html;
            HandlerUtils.runOnUiThread(() -> callback.onContentReady(account, url, content));
        }, "SyncEngine-content").start();
    }
}
