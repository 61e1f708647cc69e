package com.obnevio.wxapi;

import android.content.Context;

import org.json.JSONObject;

/**
 * Gets the outcome of verifying a WeChat authorization code: the WeChat user already has an account
 * (the reply, with its content), no account uses this WeChat user yet, or an error message.
 */
public interface WechatBindCallback {
    Context getContext();

    /** Reply code 200: an account is linked to this WeChat user; the reply holds its content. */
    void onSuccess(JSONObject result);

    /** Reply code 202: no account is linked to this WeChat user yet. */
    void onAccountNotFound();

    void onError(String msg);
}
