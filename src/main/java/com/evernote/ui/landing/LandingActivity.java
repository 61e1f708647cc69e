package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import com.evernote.android.firebase.FirebaseHelper;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.eldaren.R;

import release.ReleaseType;

/**
 * Base of the sign-in / sign-up screen: keeps the current auth page, the keyboard state and the
 * shared error and progress dialogs that the landing fragments use.
 */
public abstract class LandingActivity extends BetterFragmentActivity implements BootstrapHost, SsoLoginHost, AuthPageNavigator {

    /** Set while a Wechat login is running, across landing instances. */
    public static boolean mWechatLoginLoading = false;

    /** Whether the running Wechat login was started from the one-click login. */
    public static boolean isWechatLoginFromOneClick = false;

    /** Login error dialog: shows msDialogMessage. */
    protected static final int LOGIN_ERROR_DIALOG = 977;

    /** Registration error dialog: shows msDialogMessage. */
    protected static final int REGISTRATION_ERROR_DIALOG = 1052;

    protected static final int GENERIC_PROGRESS_DIALOG = 978;

    ReleaseType mReleaseType;
    FirebaseHelper mPlayServicesResolver;
    PluralFormatter mPlurr;

    /** Started with the "reauth" extra: the saved account must sign in again. */
    protected boolean mReauth;
    protected boolean mIsKeyboardVisible;
    protected boolean mHideKeyboardOnTransition;
    protected boolean mLoggingInFromSmartLockCredentials;
    protected boolean mbIsExited;
    protected InputMethodManager mInputManager;
    protected GoogleApiClient mSmartLockClient;
    protected BaseAuthFragment mCurrentFragment;
    protected String bootstrapError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReauth = getIntent().getBooleanExtra("reauth", false);
        initUI(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mbIsExited = true;
        super.onDestroy();
    }

    /** Builds the screen; called from onCreate. */
    protected abstract void initUI(Bundle savedInstanceState);

    public Context getContext() {
        return this;
    }

    public BaseAuthFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {
        mCurrentFragment = fragment;
    }

    public boolean isDoingWechatLogin() {
        return mWechatLoginLoading;
    }

    /** Records the keyboard state and passes it on to the current page. */
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        mIsKeyboardVisible = visible;
        final BaseAuthFragment f = getCurrentFragment();
        if (f != null) {
            f.onSoftKeyboardStateChanged(visible);
        }
        return false;
    }

    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    @Override
    public String getBootstrapError() {
        return bootstrapError;
    }

    /** The text under the sign-up button; the base shows the given text. */
    protected String getDisclaimerText(String text) {
        return text;
    }

    public boolean validateEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    @Override
    public boolean showFragment(String name) {
        return showFragment(name, null);
    }

    /** The base has no pages of its own, so it shows nothing; subclasses map tags to pages. */
    public boolean showFragment(String tag, @Nullable Bundle args) {
        return false;
    }

    @Override
    public boolean showErrorIfNoNetwork(int message) {
        if (ScreenUtils.isNetworkUnreachable(this)) {
            showLoginError(getString(message));
            return true;
        }
        return false;
    }

    public void showLoginError(String message) {
        msDialogMessage = message;
        betterShowDialog(LOGIN_ERROR_DIALOG);
    }

    public void showRegisterError(String message) {
        msDialogMessage = message;
        betterShowDialog(REGISTRATION_ERROR_DIALOG);
    }

    @Override
    public void showGenericProgressDialog() {
        betterShowDialog(GENERIC_PROGRESS_DIALOG);
    }

    @Override
    public void hideGenericProgressDialog() {
        betterRemoveDialog(GENERIC_PROGRESS_DIALOG);
    }

    @Override
    protected Dialog buildDialog(int id) {
        switch (id) {
            case LOGIN_ERROR_DIALOG:
                return buildErrorDialog(getString(R.string.error), msDialogMessage, getString(R.string.ok), true);
            case REGISTRATION_ERROR_DIALOG:
                return buildErrorDialog(getString(R.string.register_error), msDialogMessage, getString(R.string.ok), true);
            case GENERIC_PROGRESS_DIALOG:
                return buildProgressDialog(getString(R.string.please_wait), false);
            default:
                return super.buildDialog(id);
        }
    }
}
