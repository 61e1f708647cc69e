package com.evernote.ui.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Patterns;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.evernote.Evernote;
import com.evernote.util.TabletUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Screen, keyboard, network, device and uri helpers.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** An instance handed to sharing models; the helpers themselves stay static. */
    public ScreenUtils(Context context) {
    }

    private static Context appContext() {
        return Evernote.getAppContext();
    }

    /**
     * Makes sure the app's libraries are set up before a service call that may run in a process
     * the app was not started in (Evernote.initializeLibraries sets them up once per process).
     */
    public static void ensureInitialized() {
        Evernote app = Evernote.getInstance();
        if (app != null) {
            app.initializeLibraries();
        }
    }

    /**
     * Whether the device's lock screen covers the app now, so nothing should be put in front of the user.
     */
    public static boolean isScreenBlocked(Context context) {
        // Read as the keyguard (device lock screen) being up; the app's own PIN lock is PinLockHelper's.
        android.app.KeyguardManager keyguard = (android.app.KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /**
     * @return true when an account is logged in, so the caller may start {@code targetIntent};
     * otherwise opens the landing screen (on its login page when {@code landOnLogin}) — for a result
     * when {@code requestCode} >= 0 — finishes the caller when {@code finishCaller}, and returns false.
     */
    public static boolean ensureLoggedIn(android.app.Activity activity, int requestCode, boolean finishCaller,
                                         android.content.Intent targetIntent, boolean landOnLogin) {
        if (com.evernote.util.ServiceLocator.accountManager().isLoggedIn()) {
            return true;
        }
        android.content.Intent login = new android.content.Intent(activity, com.evernote.ui.landing.LandingActivityV7.class);
        login.putExtra("EXTRA_LAND_ON_LOGIN", landOnLogin);
        if (requestCode >= 0) {
            activity.startActivityForResult(login, requestCode);
        } else {
            activity.startActivity(login);
        }
        if (finishCaller) {
            activity.finish();
        }
        return false;
    }

    /**
     * Whether the user may open {@code targetIntent}'s screen: read as being logged in (see ensureLoggedIn,
     * which leads to the login page otherwise).
     */
    public static boolean ensureAccess(android.app.Activity activity, int requestCode, boolean finishCaller,
                                       android.content.Intent targetIntent) {
        return ensureLoggedIn(activity, requestCode, finishCaller, targetIntent, true);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return appContext().getResources().getDisplayMetrics();
    }

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getWindowWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidthPx() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeightPx() {
        return getDisplayMetrics().heightPixels;
    }

    public static float getWindowWidthDp() {
        return getDisplayMetrics().widthPixels / getDensity();
    }

    public static float getWindowHeightDp() {
        return getDisplayMetrics().heightPixels / getDensity();
    }

    /** The width of the context's screen, in dp, as its configuration tells. */
    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int dpToPx(float dp) {
        return Math.round(dpToPxFloat(dp));
    }

    public static float dpToPxFloat(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics()));
    }

    public static int pxToDp(int px) {
        return Math.round(px / getDensity());
    }

    /**
     * @return true on a screen narrower than 360dp
     */
    public static boolean isCompact(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 360;
    }

    public static boolean isCompact() {
        return isCompact(appContext());
    }

    /**
     * @return true on a screen at least 600dp wide in its current orientation
     */
    public static boolean isWideScreen(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getDeviceType() {
        return TabletUtils.isTablet() ? "tablet" : "phone";
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A new file path for a voice recording, named by the current time, in the app's cache
     * (folder "recording", created when missing).
     */
    public static String createRecordingFilePath() {
        java.io.File dir = new java.io.File(Evernote.getEvernoteApplicationContext().getCacheDir(), "recording");
        dir.mkdirs();
        return new java.io.File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
    }

    // Network

    /**
     * @return true when no network is connected
     */
    public static boolean isNetworkUnreachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    // Device

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return Settings.Secure.getString(appContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return the maker and model of this device, e.g. "Google Pixel 7"
     */
    public static String getDeviceDescription() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

    /**
     * Inserts the rows into uri through the app's provider, which keeps the store of the account
     * given; with notifyChange on, observers of uri are told once all rows are in.
     */
    /**
     * The intent that asks the device's task app (the one isBlurTasksSupported looks for) to make a task of the
     * list item at position; the list is named by its filter, and a linked notebook's guid goes along.
     */
    public static android.content.Intent createTaskIntent(com.evernote.client.AbstractAccount account, NoteCursorHelper filterHelper,
                                                          int position, String linkedNotebookGuid) {
        android.content.Intent intent = new android.content.Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY");
        intent.putExtra("EXTRA_ACCOUNT_ID", account.getUserId());
        intent.putExtra("FILTER_BY", filterHelper.getFilterBy());
        intent.putExtra("KEY", filterHelper.getFilterKey());
        intent.putExtra("POSITION", position);
        intent.putExtra("LINKED_NB", linkedNotebookGuid);
        return intent;
    }

    public static int bulkInsert(com.evernote.client.AbstractAccount account, java.util.List<android.content.ContentValues> values,
                                 boolean notifyChange, Uri uri) {
        ContentResolver resolver = appContext().getContentResolver();
        int count = resolver.bulkInsert(uri, values.toArray(new android.content.ContentValues[0]));
        if (notifyChange) {
            resolver.notifyChange(uri, null);
        }
        return count;
    }

    public static String getFriendlySize(long bytes) {
        return Formatter.formatShortFileSize(appContext(), bytes);
    }

    public static String formatFileSize(long bytes) {
        return Formatter.formatFileSize(appContext(), bytes);
    }

    // Keyboard

    /**
     * Focuses the view and shows the soft keyboard for it after the delay.
     */
    public static void showKeyboardDelayed(final View view, long delayMillis) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delayMillis);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Uris

    public static boolean isFileUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    private static String mimeTypeOf(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return appContext().getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * True for a uri of the app's own provider that names a saved resource: a "resources" or
     * "linkedresources" path segment (the shapes ProviderContract builds).
     */
    public static boolean isResourceUri(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                || !com.evernote.publicinterface.ProviderContract.AUTHORITY.equals(uri.getAuthority())) {
            return false;
        }
        java.util.List<String> segments = uri.getPathSegments();
        return segments.contains("resources") || segments.contains("linkedresources");
    }

    public static boolean isImageUri(Uri uri) {
        String type = mimeTypeOf(uri);
        return type != null && type.startsWith("image/");
    }

    public static boolean isVideoUri(Uri uri) {
        String type = mimeTypeOf(uri);
        return type != null && type.startsWith("video/");
    }

    public static boolean isAudioUri(Uri uri) {
        String type = mimeTypeOf(uri);
        return type != null && type.startsWith("audio/");
    }

    // Bitmaps

    /**
     * Scales the bitmap down so that it has at most maxPixels pixels.
     */
    public static Bitmap limitBitmapSize(Bitmap bitmap, int maxPixels) {
        int pixels = bitmap.getWidth() * bitmap.getHeight();
        if (pixels <= maxPixels) {
            return bitmap;
        }
        double scale = Math.sqrt((double) maxPixels / pixels);
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * @return the bitmap as JPEG, at the highest quality that fits in maxBytes (or quality 10)
     */
    public static byte[] compressThumbnail(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
    /**
     * Checks a new password against its confirmation: 1 valid, 2 missing, 3 shorter than 6
     * characters, 4 longer than 64, 5 not matching the confirmation.
     */
    public static int checkPassword(String password, String confirmation) {
        if (TextUtils.isEmpty(password)) {
            return 2;
        }
        if (password.length() < 6) {
            return 3;
        }
        if (password.length() > 64) {
            return 4;
        }
        return password.equals(confirmation) ? 1 : 5;
    }

    /** Email addresses of the device's accounts, to suggest on the sign-up form. */
    public static java.util.List<String> getSuggestedEmails() {
        java.util.List<String> emails = new java.util.ArrayList<>();
        for (Account account : AccountManager.get(appContext()).getAccounts()) {
            if (account.name != null && Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
                emails.add(account.name);
            }
        }
        return emails;
    }

    /** Fetching the title and icon of a web page failed. */
    public static class WebPageInfoFetchException extends Exception {
        public WebPageInfoFetchException(String message) {
            super(message);
        }
    }

    /**
     * A QR code of content, width x height px, in colorBlack on colorWhite. characterSet and
     * errorCorrection (L, M, Q or H) may be null for the defaults; margin is the quiet zone in
     * modules. Null for empty content or content that can't be encoded.
     */
    public static Bitmap createQrCode(String content, int width, int height, String characterSet,
                                      String errorCorrection, String margin, int colorBlack, int colorWhite) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        if (!TextUtils.isEmpty(characterSet)) {
            hints.put(EncodeHintType.CHARACTER_SET, characterSet);
        }
        if (!TextUtils.isEmpty(errorCorrection)) {
            hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
        }
        if (!TextUtils.isEmpty(margin)) {
            hints.put(EncodeHintType.MARGIN, margin);
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? colorBlack : colorWhite;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    /** True when no dialog may be shown over this activity: it is gone, finishing or destroyed. */
    public static boolean isDialogBlocked(android.app.Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** True when the current account may not share notebooks. */
    public static boolean shareNotebookDisabled(Context context) {
        com.evernote.client.AbstractAccount account = com.evernote.util.ServiceLocator.accountManager().getAccount();
        return account == null || !account.info().isSharingEnabled();
    }

    /**
     * Opens the sign-in screen for a single sign-on request, for the activity's result under
     * requestCode. The sign-in screen reads none of switchAccount, yxAppIntent or isInvitation.
     */
    public static void startSsoLogin(android.app.Activity activity, int requestCode, boolean switchAccount,
                                     android.content.Intent yxAppIntent, boolean isInvitation) {
        android.content.Intent intent = new android.content.Intent(activity, com.evernote.ui.landing.LandingActivityV7.class);
        intent.putExtra("EXTRA_LAND_ON_LOGIN", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The account's upload quota in the current cycle. */
    public static com.evernote.messages.QuotaInfo getQuotaInfo(com.evernote.client.AppAccountInfo info) {
        return new com.evernote.messages.QuotaInfo(info);
    }

    /** Opens the app store's page of [packageName]; the store is started from the application context. */
    public static void openMarket(Context context, String packageName) {
        app.notify.AppStoreUtils.openAppStore(packageName);
    }

    /**
     * Whether the app's server offers a newer build than the installed one (a failed check counts
     * as none). Blocks until the check answers.
     */
    public static boolean isUpdateAvailable(Context context) {
        return update.AutoUpdateChecker.check(context).map(info -> info.getUpdateFound()).onErrorReturnItem(false).blockingGet();
    }

    /** Opens the help page on the upload quota (beside the storage help page). */
    public static void openQuotaLearnMore(android.app.Activity activity) {
        activity.startActivity(com.evernote.ui.WebActivity.createUrlIntent(activity,
                com.evernote.client.ServerUrls.getInstance().getWebEndpoint() + "/help/quota"));
    }

    /** Opens the tier carousel of the current account at the top tier, PRO. */
    public static void showUpgrade(android.app.Activity activity) {
        activity.startActivity(com.evernote.ui.TierCarouselActivity.createCarouselIntent(
                com.evernote.util.ServiceLocator.accountManager().getAccount(), activity, true, tiers.ServiceLevel.PRO, null));
    }
}
