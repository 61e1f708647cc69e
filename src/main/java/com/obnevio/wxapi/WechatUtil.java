package com.obnevio.wxapi;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/** WeChat helpers for screens outside the login flow. */
public class WechatUtil {

    /** The app's registered WeChat API (see {@link WechatApiHolder}). */
    public static IWXAPI getWXAPI() {
        return WechatApiHolder.getWxApi();
    }
}
