// Stand-in for the QQ open SDK's UIListenerManager: hands the result intent of a QQ request to its listener.
package com.tencent.connect.common;

import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UIListenerManager {
    private static final UIListenerManager INSTANCE = new UIListenerManager();

    public static UIListenerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the SDK's result extras: error code 0 gives onComplete with the JSON response, -1 onCancel, any other
     * code onError. Returns false when there is no intent or no listener.
     */
    public boolean handleDataToListener(Intent data, IUiListener listener) {
        if (data == null || listener == null) {
            return false;
        }
        int code = data.getIntExtra("key_error_code", 0);
        if (code == 0) {
            String response = data.getStringExtra("key_response");
            try {
                listener.onComplete(response == null ? new JSONObject() : new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "json error", response));
            }
        } else if (code == -1) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(code, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
        }
        return true;
    }
}
