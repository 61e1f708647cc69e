package com.evernote.ui.helper;

import androidx.annotation.Nullable;

import com.evernote.client.BootstrapHelper;

import bootstrap.BootstrapInfo;

/**
 * The registration screens' view of the bootstrap step: the last answer (see {@link SessionHelper}),
 * the service it names, and whether a request is running or failed.
 */
public class BootstrapManager {

    /** Status: no request has failed. */
    public static final int STATUS_OK = 0;
    /** Status: the last request failed. */
    public static final int STATUS_FAILED = 1;

    /** The bootstrap answer as the registration screens read it. */
    public static class BootstrapData {
        @Nullable
        public final BootstrapInfo info;

        public BootstrapData(@Nullable BootstrapInfo info) {
            this.info = info;
        }

        @Nullable
        public BootstrapInfo getInfo() {
            return info;
        }
    }

    private static final BootstrapManager INSTANCE = new BootstrapManager();

    @Nullable
    private volatile BootstrapData bootstrapData;
    private volatile int status = STATUS_OK;
    private volatile boolean loading;

    public static BootstrapManager getInstance() {
        return INSTANCE;
    }

    /** Takes the session's current bootstrap answer. */
    public void refresh() {
        BootstrapHelper.AccountProfile profile = SessionHelper.getInstance().getAccountProfile();
        bootstrapData = profile == null ? null : new BootstrapData(profile.getBootstrapInfo());
    }

    @Nullable
    public BootstrapData getBootstrapData() {
        if (bootstrapData == null) {
            refresh();
        }
        return bootstrapData;
    }

    public SessionHelper.ServiceInfo getServiceInfo() {
        return SessionHelper.getInstance().getService();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
