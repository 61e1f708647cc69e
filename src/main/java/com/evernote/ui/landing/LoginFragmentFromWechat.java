/*
 * Adapts the LoginFragmentV7 login form for linking an account that arrived through
 * WechatLoginHelper sign-in. Once the base view is ready, setupWechatViews wires the
 * create-account link, focuses the username field, hides the login message and clears the
 * password. createAccount first asks WechatLoginHelper for the session state: a 404 code shows a
 * login error and refreshes, and any other result goes through loginToConnect into the base
 * createAccount. Each step is reported to Tracker, and two extra dialog ids are built here before
 * deferring to the base dialogs.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.eldaren.R;
import com.obnevio.login.LoginUtils;
import com.obnevio.wxapi.WechatCallback;
import com.obnevio.wxapi.WechatLoginHelper;

import org.json.JSONObject;

/**
 * Fragment used to link Evernote and WeChat account
 */
public class LoginFragmentFromWechat extends LoginFragmentV7 {

    @Override
    public int getLayoutResId() {
        return R.layout.landing_login_fragment_wechat_binding;
    }

    /**
     * Left empty so that the base class's calls to onLayoutReady, from onCreateView and on
     * bootstrap info, do nothing on this page.
     */
    @Override
    public void onLayoutReady() {}

    public void setupWechatViews() {
        // The cast requires the host to be a LandingActivityV7; any other host throws
        // ClassCastException on click.
        rootView.findViewById(R.id.create_account_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) mActivity).showWechatCreateWithMobilePage();
                Tracker.trackEvent("account_login", "wechat_login", "switch_to_signup_page", null);
            }
        });

        // Auto focus on username
        usernameView.requestFocus();
        // Hide irerlevant info
        if (loginMessage != null) {
            loginMessage.setVisibility(View.GONE);
        }
        if (passwordEdit != null) {
            passwordEdit.setText("");
        }
    }

    @Override
    public void onViewReady(ViewGroup rootView) {
        super.onViewReady(rootView);
        setupWechatViews();
    }

    @Override
    public void onForgotPassword() {
        Tracker.trackEvent("account_login", "wechat_login", "forgot_password", null);

        super.onForgotPassword();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, with its fields, across configuration changes of the
        // activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View ret = super.onCreateView(inflater, parent, savedInstanceState);
        // Clears any click listener the base onCreateView put on the username field.
        usernameView.setOnClickListener(null);
        return ret;
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // The null check skips calls made before mActivity is set; only a visible page becomes the
        // host's current fragment and takes focus.
        if (isVisible && this.mActivity != null) {
            ((LandingActivityV7) mActivity).setCurrentFragment(this);
            ((LandingActivityV7) mActivity).focusCurrentFragment();
        }
    }

    @Override
    public void createAccount() {
        Tracker.trackEvent("account_login", "wechat_login", "create_account_directly", null);
        WechatLoginHelper helper = new WechatLoginHelper(null);
        helper.fetchSessionState(new WechatCallback() {
            @Override
            public void onResult(JSONObject result) {
                // optInt returns 0 when "code" is absent, so only an explicit 404 takes the
                // expired-session branch.
                if (result.optInt("code") == 404) {
                    LoginUtils.showLoginErrorAndRefresh(mActivity);
                    Tracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                } else {
                    loginToConnect();
                }
            }
        });
    }

    /**
     * Continues into LoginFragmentV7.createAccount without this class's session check; it is also
     * the OK action of dialog 988.
     */
    protected void loginToConnect() {
        Tracker.trackEvent("account_login", "wechat_login", "login_to_connect", null);
        int status = WechatLoginHelper.DEFAULT_FLAG;

        super.createAccount();
    }

    @Override
    public Dialog buildDialog(int id) {
        // Id 990 shows the invalid-username text and removes itself on OK; id 988 shows the
        // auth-expired text and retries through loginToConnect on OK; other ids fall back to the
        // base dialogs.
        if (id == 990) {
            return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.wechat_username_invalid_title)
                    .setMessage(R.string.wechat_username_invalid_desc)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.betterRemoveDialog(id);
                        }
                    }).setCancelable(true)
                    .create();
        } else if (id == 988) {
            return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.wechat_auth_expire_title)
                    .setMessage(R.string.wechat_auth_expire_desc)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loginToConnect();
                        }
                    }).setCancelable(true)
                    .create();
        }
        return super.buildDialog(id);
    }
}
