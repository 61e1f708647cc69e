/*
 * Phone signup screen used during WeChat signup, reusing the mobile create fragment's views and
 * verification flow. The get-code button first has the WeChat helper check the number's login
 * status. The sign-up button validates the number, asks the helper whether the WeChat session is
 * still alive, and then either shows the expired-session dialog or submits registration. Dialog
 * ids 984, 985, 986 and 988 get WeChat-specific dialogs here, and any other id falls back to the
 * parent. The helper is only created in initViews, so the click handling here needs that call to
 * have run.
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
import com.evernote.util.PhoneAuthUtil;
import com.obnevio.eldaren.R;
import com.obnevio.wxapi.WechatCallback;
import com.obnevio.wxapi.WechatLoginHelper;

import org.json.JSONObject;

import bootstrap.BootstrapInfo;

public class WechatCreateWithMobileFragment extends MobileCreateFragment {

    private WechatLoginHelper wechatHelper;

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        wechatHelper = new WechatLoginHelper(this);

        // The number field takes focus at once, and any click listener the parent set on it is
        // cleared, so a tap just focuses it for typing.
        mobileInput.requestFocus();
        mobileInput.setFocusableInTouchMode(true);
        mobileInput.setOnClickListener(null);

        // Linking an existing account switches to the login page; the third flag here is false,
        // unlike the existing-account dialog below.
        rootView.findViewById(R.id.mobile_bind_existing_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) mActivity).showLoginPage(false, false, false, true, false);
                Tracker.trackEvent("account_signup", "wechat_signup", "connect_existing_account", null);
            }
        });

        // Both buttons route to this fragment's onClick, where the view id picks the branch.
        rootView.findViewById(R.id.mobile_sign_up_button).setOnClickListener(this);

        rootView.findViewById(R.id.landing_generate_captcha).setOnClickListener(this);
    }

    /**
     * Requests a code for the typed number directly, without the login-status check that the
     * get-code button makes.
     */
    public void submitMobileNumber() {
        requestVerificationCode(mobileInput.getText().toString());
    }

    @Override
    public Dialog buildDialog(final int id) {
        switch (id) {
            // account already exists
            case 984:
            // Ids 984 and 985 share one dialog; confirming opens the login page so the user can
            // bind WeChat to that account.
            case 985:
                Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account", null);
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.binding_account_already_exist)
                        .setMessage(R.string.binding_login_to_bind_wechat)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((LandingActivityV7) mActivity).showLoginPage(false, false, true, true, false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            // account uses two-factor authentication
            case 986:
                // For a two-factor account, confirming requests a verification code for the
                // current number.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.binding_account_two_factor_title)
                        .setMessage(R.string.binding_account_two_factor_desc)
                        .setPositiveButton(R.string.mobile_used_twofactor_confirm_reg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestVerificationCode(mobileInput.getText().toString());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            // wechat session expired
            case 988:
                // Confirming still submits registration for the typed number and records the phone
                // signup; the dialog can also be cancelled with back.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String mobileNumber = mobileInput.getText().toString();
                                int loginFlag = WechatLoginHelper.DEFAULT_FLAG;
                                submitRegistration(mobileNumber);
                                Tracker.trackEvent("account_signup", "wechat_signup", "signup_with_phone", null);
                            }
                        })
                        .setCancelable(true)
                        .create();
            default:
                // Any other id is built by MobileCreateFragment.
                return super.buildDialog(id);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The number is read once and captured by the session callback, so edits made while the
        // request runs do not change what is submitted.
        String mobile = mobileInput.getText().toString();
        if (id == R.id.landing_generate_captcha) {
            // Get-code does not request a code itself; the helper first checks the number's login
            // status using the view's context.
            wechatHelper.checkPhoneLoginStatus(mobile, v.getContext());
            Tracker.trackEvent("account_signup", "wechat_signup", "get_sms_code", null);
        } else if (id == R.id.mobile_not_get_otp) {
            NotGetOTPFragment notGetOTPFragment = NotGetOTPFragment.newInstance(mobile);
            // The help dialog acts on this fragment as its target; since this is a
            // MobileCreateFragment, the email option there backs out only one step.
            notGetOTPFragment.setTarget(this);
            notGetOTPFragment.setVoiceCodeVisible(true);
            mActivity.showDialogFragment(notGetOTPFragment);
            Tracker.trackEvent("account_signup", "wechat_signup", "get_verification_code_help", null);
        } else if (id == R.id.mobile_sign_up_button) {
            // An invalid number shows an error without contacting the WeChat helper.
            if (PhoneAuthUtil.isValidPhoneNumber(mobile)) {
                wechatHelper.fetchSessionState(new WechatCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        int code = response.optInt("code");
                        // A code of 404 means the WeChat session is gone, so dialog 988 is shown;
                        // any other code, including a missing one that optInt reads as 0,
                        // registers the number directly.
                        if (code == 404) {
                            mActivity.betterShowDialog(988);
                            Tracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                        } else {
                            int mobileFlags = WechatLoginHelper.DEFAULT_FLAG;
                            submitRegistration(mobile);

                            Tracker.trackEvent("account_signup", "wechat_signup", "signup_with_phone", null);
                        }
                    }
                });
            } else {
                ((LandingActivityV7) mActivity).showLoginError(mActivity.getString(R.string.landing_not_found_mobile_phone));
            }
        } else {
            // Ids not matched here fall through to the parent's click handling.
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without being attached, as a fragment view must be, and is wired
        // through initViews before it is returned.
        View rootView = inflater.inflate(R.layout.landing_wechat_create_with_mobile_fragment, container, false);
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public int getDialogId() {
        return 975;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Before an activity is attached mActivity is null, and becoming visible then has no
            // effect; hiding never has an effect.
            if (mActivity != null) {
                ((LandingActivityV7) mActivity).setCurrentFragment(this);
                ((LandingActivityV7) mActivity).focusCurrentFragment();
            }
        }
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo info) {
    }

}
