/*
 * Holds one lazily created WeChat API object for the app, registered with APP_ID when first made,
 * and checks whether WeChat is installed. The install check asks the SDK first and falls back to a
 * lookup of the WeChat package name, so either source finding it counts.
 */
package com.obnevio.wxapi;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.ui.helper.ScreenUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatApiHolder {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static IWXAPI wxApi;

    public static boolean isWxAppInstalled(IWXAPI api, Context context) {
        boolean installed = api.isWXAppInstalled();
        if (!installed) {
            installed = ScreenUtils.isPackageInstalled(context, "com.tencent.mm");
        }
        return installed;
    }

    public static IWXAPI getWxApi() {

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(Evernote.getAppContext(), APP_ID);
            wxApi.registerApp(APP_ID);
        }
        return wxApi;
    }
}
