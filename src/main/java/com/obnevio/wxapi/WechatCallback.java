package com.obnevio.wxapi;

import org.json.JSONObject;

/** Gets the JSON reply of a WeChat account request (bind state, session state, unbind). */
public interface WechatCallback {
    void onResult(JSONObject result);
}
