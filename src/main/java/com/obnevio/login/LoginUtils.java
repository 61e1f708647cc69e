package com.obnevio.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.ServiceLocator;
import com.obnevio.ai.BindMobileActivity;
import com.obnevio.eldaren.R;
import com.obnevio.wxapi.WechatLoginHelper;

import org.json.JSONObject;

/**
 * Sign-in and identity checks. An account counts as verified once a mobile number is bound to it;
 * sharing and similar features ask the user to bind one first.
 */
public class LoginUtils {

    /** Extra of the bind-mobile screen: where the binding was asked for (for tracking). */
    public static final String EXTRA_FROM = "from";

    /**
     * Gets either the outcome of a login request ({@link #onSuccess}/{@link #onFailure}) or whether
     * the user is signed in ({@link #onLoggedIn}/{@link #onNotLoggedIn}).
     */
    public interface LoginCallback {
        default void onSuccess(JSONObject result) {
        }

        default void onFailure(Exception e) {
        }

        default void onLoggedIn() {
        }

        default void onNotLoggedIn() {
        }
    }

    public interface VerifyCallback {
        void onVerified();

        void onUnverified();
    }

    public static void checkLogin(Context context, LoginCallback callback) {
        if (ServiceLocator.accountManager().isLoggedIn()) {
            callback.onLoggedIn();
        } else {
            callback.onNotLoggedIn();
        }
    }

    public static void showLogin(Context context) {
        Intent intent = new Intent(context, LandingActivityV7.class);
        intent.putExtra("EXTRA_LAND_ON_LOGIN", true);
        context.startActivity(intent);
    }

    /** Verified when the account has a bound mobile number. */
    public static void checkIdentityVerified(AbstractAccount account, VerifyCallback callback) {
        if (account != null && !TextUtils.isEmpty(account.getInfo().getPhoneNumber())) {
            callback.onVerified();
        } else {
            callback.onUnverified();
        }
    }

    /** {@link #checkIdentityVerified} for the signed-in account. */
    public static void verify(Context context, VerifyCallback callback) {
        checkIdentityVerified(ServiceLocator.accountManager().getAccount(), callback);
    }

    public static Intent createPhoneNumberIntent(Context context, String from) {
        Intent intent = new Intent(context, BindMobileActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }

    /** Opens the mobile number screen: binding a number, or changing the bound one. */
    public static void startPhoneNumberManagement(Activity activity, String from) {
        activity.startActivity(createPhoneNumberIntent(activity, from));
    }

    public static void startVerification(Activity activity) {
        startPhoneNumberManagement(activity, "verify");
    }

    public static void showBindMobileDialogNote(Activity activity) {
        showBindMobileDialog(activity, "note");
    }

    public static void showBindMobileDialogNotebook(Activity activity) {
        showBindMobileDialog(activity, "notebook");
    }

    public static void showOcrBindMobileDialog(Activity activity) {
        showBindMobileDialog(activity, "ocr");
    }

    /** Asks the user to bind a mobile number before going on; "bind" opens the binding screen. */
    private static void showBindMobileDialog(final Activity activity, final String from) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new ENAlertDialogBuilder(activity)
                .setMessage(R.string.eldaren_mobile_binding_tips)
                .setPositiveButton(R.string.mine_bind_phone, (dialog, which) -> startPhoneNumberManagement(activity, from))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The server refused to unbind WeChat: the account has no mobile number to sign in with. */
    public static void showUnbindRefuseDialog(final Activity activity) {
        new ENAlertDialogBuilder(activity)
                .setMessage(R.string.wechat_null_mobile)
                .setPositiveButton(R.string.mine_bind_phone, (dialog, which) -> startPhoneNumberManagement(activity, "wechat_unbind"))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The WeChat login session expired: says so and goes back to the start of the login. */
    public static void showLoginErrorAndRefresh(final Activity activity) {
        new ENAlertDialogBuilder(activity)
                .setTitle(R.string.wechat_auth_expire_title)
                .setMessage(R.string.wechat_auth_expire_desc)
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.recreate())
                .show();
    }

    /** The WeChat login could not be completed. */
    public static void handleFailure(Activity activity) {
        new ENAlertDialogBuilder(activity)
                .setTitle(R.string.wechat_auth_fail_title)
                .setMessage(R.string.wechat_auth_fail_desc)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Asks the server for the state of the WeChat login session; once the account is made the reply
     * carries content.authenticationToken. The session is the one the WeChat login started
     * ({@code sessionId}), which {@link WechatLoginHelper} keeps. A failed request gives an empty
     * reply.
     */
    public static void fetchAuthToken(Context context, String sessionId, final LoginCallback callback) {
        try {
            new WechatLoginHelper(null).fetchSessionState(callback::onSuccess);
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }
}
