/*
 * Asks the server, through a signed JSON POST, whether a sign-in token is bound to a third-party
 * account, optionally for one platform, and returns the parsed reply. checkBindStatus and
 * checkBindStatusForPlatform wrap it in a lazy Single, so call runs on whatever scheduler the
 * subscriber picks.
 */
package com.obnevio.wxapi;

import android.text.TextUtils;

import com.evernote.util.HttpUtil;

import text2.LayoutUtils;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import registration.RegistrationState;

class CheckBindStatusTask implements Callable {

    final String authToken;
    final String platform;

    CheckBindStatusTask(String authToken, String platform) {
        this.authToken = authToken;
        this.platform = platform;
    }

    @Override
    public Object call() throws Exception {

        Request.Builder requestBuilder =
                HttpUtil.newRequest(WechatLoginHelper.getBaseUrl() + "/third/auth/v1/checkBindStatusByAuthToken");
        JSONObject body = new JSONObject();
        body.put("authToken", authToken);
        // An empty or null platform leaves the key out of the body, so it is neither signed nor
        // sent.
        if (!TextUtils.isEmpty(platform)) {
            body.put("platform", platform);
        }
        // Signing must come after every field is put, since addSignature hashes the body's keys as
        // they stand.
        WechatLoginHelper.addSignature(body);
        requestBuilder.method("POST",
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()));
        JSONObject result = null;
        try {
            result = HttpUtil.executeForJson(requestBuilder.build());
        } catch (Exception exception) {
            RegistrationState.logger.errorWithThrowable(LayoutUtils.newBuilder("verify wechat code get exception:").append(exception.getMessage()).toString(), null);
            // A network or parse failure becomes an empty object, so callers read optInt("code")
            // as 0 rather than getting an error.
            result = new JSONObject();
        }
        return result;
    }
}
