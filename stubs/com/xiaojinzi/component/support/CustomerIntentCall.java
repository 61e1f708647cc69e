// Stand-in for the xiaojinzi Component router's CustomerIntentCall: builds the Intent a route opens.
package com.xiaojinzi.component.support;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.xiaojinzi.component.impl.RouterRequest;

public interface CustomerIntentCall {
    @Nullable
    Intent get(RouterRequest request);
}
