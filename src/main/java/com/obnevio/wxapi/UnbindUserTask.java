/*
 * Sends a signed JSON POST that unbinds the WeChat account linked to the given auth token, and
 * returns the server's parsed JSON reply. Unlike binding, no session id is sent, and the body also
 * names the platform.
 */
package com.obnevio.wxapi;

import com.evernote.Evernote;
import com.evernote.util.HttpUtil;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

class UnbindUserTask implements Callable {

	final String authToken;

	UnbindUserTask(WechatLoginHelper helper, String authToken) {
		this.authToken = authToken;
	}

	@Override
	public Object call() throws Exception {
		Request.Builder builder = HttpUtil.newRequest(WechatLoginHelper.getBaseUrl() + "/third/auth/v1/unbindUserByAuthToken");

		new FormBody.Builder();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("authToken", authToken);
			// appidFrom is "eldaren" when the boot flag is set and "eldaren_test" otherwise.
			if (Evernote.isBootFlag()) {
				jsonObject.put("appidFrom", "eldaren");
			} else {
				jsonObject.put("appidFrom", "eldaren_test");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This put is outside the try block, so a JSONException from it propagates out of call().
		jsonObject.put("platform", "weixin");
		WechatLoginHelper.addSignature(jsonObject);

		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		builder.method("POST", body);
		JSONObject jsonObject1 = null;
		// On failure the error is logged and an empty JSONObject is returned.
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
