// Stand-in for Google Tag Manager's TagManager: no Tag Manager service here, so every container load answers at once with an empty default container.
package com.google.android.gms.tagmanager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

public class TagManager {
    private static TagManager instance;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /**
     * Tag Manager would read the default container from defaultContainerResourceId; this stub
     * ignores it and returns a container with no values, already loaded.
     */
    public PendingResult<ContainerHolder> loadContainerDefaultOnly(String containerId, int defaultContainerResourceId) {
        return new Immediate<>(new ContainerHolder(new Container(containerId)));
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return new Immediate<>(new ContainerHolder(new Container(containerId)));
    }

    /** A result that is ready from the start. */
    private static final class Immediate<R extends Result> extends PendingResult<R> {
        private final R result;
        private boolean canceled;

        Immediate(R result) {
            this.result = result;
        }

        @NonNull
        @Override
        public R await() {
            return result;
        }

        @NonNull
        @Override
        public R await(long time, @NonNull TimeUnit units) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(@NonNull ResultCallback<? super R> callback) {
            // Runs the callback at once inside this call, even after cancel; the library's
            // PendingResult posts it to a handler and skips it once canceled.
            callback.onResult(result);
        }

        @Override
        public void setResultCallback(@NonNull ResultCallback<? super R> callback, long time, @NonNull TimeUnit units) {
            callback.onResult(result);
        }
    }
}
