/*
 * Shares to QQ, or to Qzone when built with toQzone true, through the Tencent SDK, and receives
 * the outcome as that SDK's IUiListener. share() drives the order: createApi builds the Tencent
 * instance, isInstalled needs it, prepareData fills the params Bundle and send passes that Bundle
 * to shareToQQ. Success posts a bus event and toasts, an error toasts, and a cancel does nothing.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.share.model.ShareInfo;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.util.BitmapFileUtil;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;
import com.obnevio.share.bean.ShareBusBean;

import bus.RxBus;

import java.io.File;

import com.tencent.open.log.SLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QqShareHandler extends ShareHandler implements IUiListener {
    private Tencent api;
    private Bundle params;
    /**
     * When true, prepareData adds cflag 1 to the request; that is the only difference between QQ
     * and Qzone shares here.
     */
    private boolean qzone;

    public QqShareHandler(boolean toQzone) {
        qzone = toQzone;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(UiError errorBean) {
        ToastUtils.showLong(R.string.share_failed);
    }

    /**
     * The host is told ShareTarget.QQ even for a Qzone share.
     */
    @Override
    public void onComplete(Object response) {
        ShareBusBean bean = new ShareBusBean();
        bean.isShareSuccess = true;
        RxBus.getInstance().post(bean);
        ToastUtils.showLong(R.string.share_success);
        if (activity instanceof ProfileSharingActivity) {
            ((ProfileSharingActivity) activity)
                    .onShareSuccess(ShareTarget.QQ);
        }
    }

    @Override
    protected void send() {
        // With no api, nothing is sent and no callback or toast follows.
        if (api != null) {
            api.shareToQQ(activity, params, this);
        }
    }

    @Override
    protected void reset() {
    }

    @Override
    public void createApi() {
        api = Tencent.createInstance("YOUR_QQ_APP_ID",
                activity,
                "com.obnevio.eldaren");
    }

    @Override
    protected void prepareData(ShareInfo share) {
        params = new Bundle();
        // Image shares use req_type 5 with a local path: the bitmap saved as share_card if that
        // works, else imageLocalPath if non-empty, else no image key at all.
        if (share.isMsgTypeImg()) {
            params.putInt("req_type", 5);
            File file = BitmapFileUtil.saveBitmap(true, Evernote
                    .getEvernoteApplicationContext(), "share_card", share.getBmp());
            if (file != null) {
                params.putString("imageLocalUrl", file.getAbsolutePath());
            } else if (!StringUtils.isEmptyText(share.imageLocalPath)) {
                params.putString("imageLocalUrl", share.imageLocalPath);
            }
        } else {
            params.putInt("req_type", 1);
            params.putString("title", share.title);
            params.putString("summary", share.summary);
            if (share.targetUrl != null && !share.targetUrl.contains("?")) {
                params.putString("targetUrl", share
                        .targetUrl + "?a=1");
            } else {
                params.putString("targetUrl", share
                        .targetUrl);
            }
            // A remote icon URL wins; otherwise a PNG is written from thumbData or, when that is
            // null, from the logo bytes, and imageUrl is left out if the write fails.
            if (!TextUtils.isEmpty(share.wxMiniAppIcon)) {
                params.putString("imageUrl", share
                        .wxMiniAppIcon);
            } else {
                File localFile = null;
                //没有缩略图时默认使用kollector的logo
                if (share.thumbData == null) {
                    localFile = writeThumbnailFile(createLogoBytes());
                } else {
                    localFile = writeThumbnailFile(share.thumbData);
                }
                if (localFile != null) {
                    params.putString("imageUrl", localFile
                            .getAbsolutePath());
                }
            }
        }
        if (qzone) {
            params.putInt("cflag", 1);
        }
    }

    @Override
    public boolean isInstalled() {
        boolean result = false;
        if (api == null) {
            return false;
        }
        // False without an api instance; otherwise true only when the package manager finds the QQ
        // app package, with every failure logged and reported as false.
        Context context = activity;
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            SLog.i("openSDK_LOG.SystemUtils", "isQQInstalled true");
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            SLog.e("openSDK_LOG.SystemUtils", "PackageManager.NameNotFoundException", e);
        } catch (Exception e) {
            SLog.e("openSDK_LOG.SystemUtils", "Exception", e);
        }
        SLog.i("openSDK_LOG.Tencent", "isQQInstalled() installed=" + result);
        return result;
    }

    public void onWarning(int loggedinstatus) {
        log.warnWithThrowable(loggedinstatus, null);
    }

    @Override
    public void handleResult(Intent data) {
        SLog.i("openSDK_LOG.Tencent", "handleResultData() data = null ? " + (data == null) + ", listener = null ? " + false);
        // Hands the returned intent and this handler to the SDK's listener manager so it can
        // deliver the outcome to this listener's callbacks.
        com.tencent.connect.common.UIListenerManager.getInstance().handleDataToListener(data, this);
    }
}
