/*
 * Asks the server whether the session in WechatLoginHelper.sessionId has finished logging in. It
 * sends a signed JSON POST and returns the parsed JSON reply.
 */
package com.obnevio.wxapi;

import com.evernote.util.HttpUtil;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

class LoginStatusTask implements Callable {

    LoginStatusTask(WechatLoginHelper helper) {
    }

    @Override
    public Object call() throws Exception {
        Request.Builder builder = HttpUtil.newRequest(WechatLoginHelper.getBaseUrl() +
                "/third/auth/v1/loginStatusCheck");

        JSONObject jsonObject = new JSONObject();
        // Unlike the bind and unbind tasks, these puts are not inside a try block, so a
        // JSONException leaves call() instead of being printed.
        jsonObject.put("sessionId", WechatLoginHelper.sessionId);
        jsonObject.put("channelId", "YOUR_WECHAT_APP_ID");
        WechatLoginHelper.addSignature(jsonObject);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        builder.method("POST", body);
        JSONObject jsonObject1;
        // A failed request is logged and replaced by an empty JSONObject.
        try {
            jsonObject1 = HttpUtil.executeForJson(builder.build());
        } catch (Exception e) {
            WechatLoginHelper.getLogger().error(new StringBuilder("verify wechat code get exception:")
                    .append(e.getMessage())
                    .toString(), null);
            jsonObject1 = new JSONObject();
        }
        return jsonObject1;
    }
}
