/*
 * Sends a WeChat authorization code to the server's verify endpoint as a signed JSON POST, with
 * APP_ID as channelId. It returns the parsed reply, and verifyAuthCode maps that reply by its code
 * field.
 */
package com.obnevio.wxapi;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.evernote.util.HttpUtil;

import text2.LayoutUtils;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import registration.RegistrationState;

class VerifyWechatAuthTask implements Callable {

    final String authCode;

    VerifyWechatAuthTask(String authCode) {
        this.authCode = authCode;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public Object call() throws Exception {
        Request.Builder requestBuilder = HttpUtil
                .newRequest(WechatLoginHelper.getBaseUrl() + "/third/auth/v1/verifyWechatAuth");

        JSONObject body = new JSONObject();
        body.put("verificationCode", authCode);
        body.put("channelId", WechatApiHolder.APP_ID);
        // Signed after both fields are put, so both are covered by the signature.
        WechatLoginHelper.addSignature(body);
        requestBuilder.method("POST",
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()));

        JSONObject result = null;
        try {
            result = HttpUtil.executeForJson(requestBuilder.build());
        } catch (Exception exception) {
            RegistrationState.logger.errorWithThrowable(LayoutUtils.newBuilder("verify wechat code get exception:").append(exception.getMessage()).toString(), null);
            // Failures are logged and replaced by an empty object, so verifyAuthCode sees code 0
            // and reports its generic error through the success path, not its error handler.
            result = new JSONObject();
        }
        return result;
    }
}
