/*
 * Routes a tap on a push notification using the tracking id, scene and jump target in its URI.
 * With no scene or the market_xg scene, the jump target is opened by kind. Service links that lack
 * a syncable account are parked instead in AppStoreUtils.pendingUrl for PendingUrlOpener. Any
 * other scene leads to the upgrade dialog. It is shown at once when the account can sync or the
 * landing screen is on top; otherwise scheduleRetry polls for that screen.
 */
package app.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.UrlConstants;
import com.evernote.ui.WebActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.evernote.util.UrlUtils;
import com.obnevio.eldaren.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.deeplink.DeepLinkHandler;
import dialog.DialogHelper;
import logging.TaggedLogger;
import io.reactivex.Observable;

public class PushClickHandler {

    protected final static TaggedLogger LOG = TaggedLogger.forClass(PushClickHandler.class);

    public static void handlePushClick(Uri uri) {
        if (uri == null) {
            return;
        }
        final Context context = Evernote.getAppContext();
        String trackId = uri.getQueryParameter("track_id");
        Tracker.trackEvent("push_notification", "click", trackId);
        //解析跳转地址
        String scene = uri.getQueryParameter("yx_scene");
        // The target is cut from the raw URI string after "jump=" rather than read with
        // getQueryParameter. A null result becomes empty, so the checks below need no null test.
        String jump = UrlUtils.substringAfter(uri.toString(), "jump=");
        if (jump == null) {
            jump = "";
        }
        LOG.debugWithThrowable("track_id=" + trackId + ",jump=" + jump + ", yx_scene=" + scene, null);

        AbstractAccount account = ServiceLocator.accountManager().getAccount();

        //场景号为空或者为市场唤醒时，走原路
        if (StringUtils.isEmptyText(scene) || scene.equals("market_xg")) {
            // Needs a target and an account that allows jumps; a target matching none of the kinds
            // below is dropped.
            if (!StringUtils.isEmptyText(jump) && account.getAccountInfo().canHandleJump()) {
                Intent destIntent = null;
                if (DeepLinkHandler.isSupportedUrlDefault(jump)) {
                    if (account.isReadyToSync()) {
                        destIntent = DeepLinkHandler.getIntentForDeepLink(account, context, jump);
                    } else {
                        // Without a syncable account, only register deep links, under either
                        // scheme, are resolved.
                        if (jump.startsWith("notesapp://register") || jump.startsWith("notesappcn://register")) {
                            destIntent = DeepLinkHandler.getIntentForDeepLink(account, context, jump);
                        }
                    }

                } else if (isLinkTo(jump, "shop.example", "", false)) {
                    //商店链接未登录也直接跳转
                    destIntent = WebActivity.createIntent(context, Uri.parse(jump));
                } else if (UrlConstants.isServiceUrl(jump) || isLinkTo(jump, "app.example", "/fx", true)) {
                    //未登录时保存地址，登录后再打开
                    if (account.isReadyToSync()) {
                        destIntent = WebActivity.createIntent(context, Uri.parse(jump));
                    } else {
                        // Each parked link overwrites the previous one, so only the latest waits
                        // for sign-in.
                        AppStoreUtils.pendingUrl = jump;
                    }
                }
                if (destIntent != null) {
                    // The top activity is used when one exists; otherwise the application context
                    // starts the intent, which needs FLAG_ACTIVITY_NEW_TASK.
                    Activity activity = ServiceLocator.visibility().getTopActivity();
                    if (activity != null) {
                        activity.startActivity(destIntent);
                    } else {
                        destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(destIntent);
                    }
                }
            }
            return;
        }

        //带有场景号且不是市场唤醒时 走升级逻辑
        if (account.isReadyToSync()) {
            showUpgradeDialog();
        } else {
            Activity activity = ServiceLocator.visibility().getTopActivity();
            if (activity != null && (activity instanceof LandingActivityV7)) {
                showUpgradeDialog();
            } else {
                // Waits for the landing screen before showing the dialog.
                scheduleRetry(0);
            }
        }
    }

    private static boolean isLinkTo(String url, String host, String pathPrefix, boolean allowHttp) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String uriHost = uri.getHost();
        String path = uri.getPath();
        boolean schemeOk = "https".equalsIgnoreCase(scheme) || (allowHttp && "http".equalsIgnoreCase(scheme));
        if (!schemeOk || uriHost == null) {
            return false;
        }
        String lowerHost = uriHost.toLowerCase(Locale.ROOT);
        boolean hostOk = lowerHost.equals(host) || (allowHttp && lowerHost.endsWith("." + host));
        return hostOk && (pathPrefix.isEmpty() || (path != null && path.startsWith(pathPrefix)));
    }

    /**
     * Checks the top activity 500 ms later on the main thread. Starting from 0, counts 0 through 5
     * each get one check. After six misses, about three seconds in, it stops without showing
     * anything.
     */
    private static void scheduleRetry(int retryCount) {
        Observable.timer(500L, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new io.reactivex.functions.Consumer<Long>() {
                @Override
                public void accept(Long o) throws Exception {
                    Activity activity = ServiceLocator.visibility().getTopActivity();
                    if (activity != null && (activity instanceof LandingActivityV7)) {
                        showUpgradeDialog();
                    } else {
                        //未到最大上限 继续尝试
                        if (retryCount < 5) {
                            scheduleRetry(retryCount + 1);
                        }
                    }
                }
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());

    }

    /**
     * 显示升级弹窗
     */
    public static void showUpgradeDialog() {
        // Needs a visible activity to host the dialog and does nothing without one; the dialog's
        // actions are OpenAppStoreTask and NoOpTask.
        Activity ac = ServiceLocator.visibility().getTopActivity();
        if (ac != null) {
            LOG.debugWithThrowable("topActivity=" + ac.toString(), null);
            DialogHelper.createDialog(ac, null, R.string.dialog_xg_upgrade_title, R.string.dialog_xg_upgrade_btn_ok, R.string.dialog_xg_upgrade_btn_cancel, new OpenAppStoreTask(), new NoOpTask()).show();
        }
    }
}
