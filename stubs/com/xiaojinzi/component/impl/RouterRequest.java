// Stand-in for the xiaojinzi Component router's RouterRequest: the context and extras a route is opened with.
package com.xiaojinzi.component.impl;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RouterRequest {
    private final Context context;
    private final Bundle bundle;

    RouterRequest(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
    }

    @Nullable
    public Context getRawContext() {
        return context;
    }

    @NonNull
    public Bundle getBundle() {
        return bundle;
    }
}
