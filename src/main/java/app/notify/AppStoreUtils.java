/*
 * Opens an app's listing in an app store and shows a one-time prompt to enable notifications.
 * openStoreForSelf passes this app's own package to openAppStore. openAppStore builds a market
 * details intent, pins it to the first installed store that resolveStorePackage finds through
 * isPackageInstalled, and starts it, except on one device brand, where openSamsungStore takes
 * over. showNotifyPrompt shows its dialog only while notifications are off and NOTIFY_GUIDE_SHOWN
 * is unset. The static pendingUrl is shared state that PushClickHandler writes and
 * PendingUrlOpener reads and clears.
 */
package app.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.util.List;

import dialog.DialogHelper;
import logging.TaggedLogger;

public class AppStoreUtils {

    protected final static TaggedLogger LOG = TaggedLogger.forClass(AppStoreUtils.class);
    /**
     * Push-click URL waiting for a syncable account; the empty string means nothing is pending.
     */
    public static String pendingUrl = "";

    /**
     * Returns {package name, activity class name} for the first store in this fixed list that is
     * installed, or null when none is. The list order is the priority, so on a device with several
     * stores the earliest entry wins. With none installed, all thirteen packages are queried.
     */
    private static String[] resolveStorePackage(Context context) {
        String[] packageInfo = new String[2];
        if (isPackageInstalled(context, "com.xiaomi.market")) {// 小米商店
            packageInfo[0] = "com.xiaomi.market";
            packageInfo[1] = "com.xiaomi.market.ui.AppDetailActivity";
        } else if (isPackageInstalled(context, "com.bbk.appstore")) {// vivo商店
            packageInfo[0] = "com.bbk.appstore";
            packageInfo[1] = "com.bbk.appstore.ui.AppStoreTabActivity";
        } else if (isPackageInstalled(context, "com.oppo.market")) {// oppo商店
            packageInfo[0] = "com.oppo.market";
            packageInfo[1] = "a.a.a.aoz";
        } else if (isPackageInstalled(context, "com.huawei.appmarket")) {// 华为商店
            packageInfo[0] = "com.huawei.appmarket";
            packageInfo[1] = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
        } else if (isPackageInstalled(context, "zte.com.market")) {//中兴商店
            packageInfo[0] = "zte.com.market";
            packageInfo[1] = "zte.com.market.view.zte.drain.ZtDrainTrafficActivity";
        } else if (isPackageInstalled(context, "com.coolapk.market")) {// 酷安商店
            packageInfo[0] = "com.coolapk.market";
            packageInfo[1] = "com.coolapk.market.activity.AppViewActivity";
        } else if (isPackageInstalled(context, "com.qihoo.appstore")) {// 360商店
            packageInfo[0] = "com.qihoo.appstore";
            packageInfo[1] = "com.qihoo.appstore.distribute.SearchDistributionActivity";
        } else if (isPackageInstalled(context, "com.meizu.mstore")) {// 魅族商店
            packageInfo[0] = "com.meizu.mstore";
            packageInfo[1] = "com.meizu.flyme.appcenter.activitys.AppMainActivity";
        } else if (isPackageInstalled(context, "com.tencent.android.qqdownloader")) {// 应用宝
            packageInfo[0] = "com.tencent.android.qqdownloader";
            packageInfo[1] = "com.tencent.pangu.link.LinkProxyActivity";
        } else if (isPackageInstalled(context, "com.pp.assistant")) {// pp助手
            packageInfo[0] = "com.pp.assistant";
            packageInfo[1] = "com.pp.assistant.activity.MainActivity";
        } else if (isPackageInstalled(context, "com.wandoujia.phoenix2")) {// 豌豆荚
            packageInfo[0] = "com.wandoujia.phoenix2";
            packageInfo[1] = "com.pp.assistant.activity.PPMainActivity";
        } else if (isPackageInstalled(context, "com.UCMobile")) {// UC助手
            packageInfo[0] = "com.UCMobile";
            packageInfo[1] = "com.pp.assistant.activity.PPMainActivity";
        }else if (isPackageInstalled(context, "com.sec.android.app.samsungapps")) {// 三星商店
            packageInfo[0] = "com.sec.android.app.samsungapps";
            packageInfo[1] = "com.sec.android.app.samsungapps.Main";
        } else {
            return null;
        }
        return packageInfo;
    }

    /**
     * Without a known store the intent stays implicit, and the system picks any handler of the
     * market scheme. Any failure, including having no handler at all, ends in the no-store toast.
     */
    public static void openAppStore(String appPackage) {
        try {
            Context context = Evernote.getAppContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackage));
            // The application context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String[] packageInfo = resolveStorePackage(context);
            if (packageInfo != null) {
                intent.setPackage(packageInfo[0]);
                intent.setClassName(packageInfo[0], packageInfo[1]);
            }
            LOG.debugWithThrowable("手机型号：" + android.os.Build.BRAND, null);
            // The brand is compared case-insensitively, and on a match the intent built above is
            // not used at all.
            if ("SAMSUNG".equalsIgnoreCase(Build.BRAND)) {
                openSamsungStore(appPackage);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            ToastUtils.showLong(R.string.toast_no_app_store);
            e.printStackTrace();
        }
    }

    /**
     * Opens one fixed store activity with an app-query web URL as data. It catches and prints its
     * own failures, so when called from openAppStore no toast appears if that store is missing.
     */
    public static void openSamsungStore(String appPackage) {
        Context context = Evernote.getAppContext();
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + appPackage);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This catch also covers failures before openAppStore runs, such as reading the context or the
     * package name.
     */
    public static void openStoreForSelf() {
        try {
            Context context = Evernote.getAppContext();
            String pkgName = context.getPackageName();
            openAppStore(pkgName);
        } catch (Exception e) {
            ToastUtils.showLong(R.string.toast_no_app_store);
            e.printStackTrace();
        }
    }


    public static void showNotifyPrompt(final Activity activity) {
        // Once the flag is set the dialog never reappears, even if notifications are turned off
        // again later.
        final boolean guidNotifyShow = Pref.NOTIFY_GUIDE_SHOWN.value();
        final NotificationManagerCompat not = NotificationManagerCompat.from(activity);
        boolean isOpen = not.areNotificationsEnabled();
        if (!isOpen && !guidNotifyShow) {
            // Both action tasks set NOTIFY_GUIDE_SHOWN, so either answer stops the dialog from
            // showing again.
            DialogHelper.createTextDialog(
                activity,
                activity.getResources().getString(R.string.dialog_guid_notify_title),
                activity.getResources().getString(R.string.dialog_guid_notify_message),
                activity.getResources().getString(R.string.dialog_guid_notify_btn_ok),
                activity.getResources().getString(R.string.dialog_guid_notify_btn_cancel),
                null,
                new OpenNotificationSettingsTask(activity),
                new MarkPromptShownTask()
            ).show();
        }
    }

    /**
     * Installed means the package manager resolves at least one activity for an intent limited to
     * that package; a null or empty list means not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setPackage(packageName);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (infos == null || infos.size() < 1) {
            return false;
        } else {
            return true;
        }
    }
}
