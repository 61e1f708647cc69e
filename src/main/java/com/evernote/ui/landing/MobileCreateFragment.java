/*
 * Sign-up page that registers with a mobile number, an SMS one-time code and a password, acting as
 * the RegistrationView for a RegistrationPresenter. The number field cannot be edited here, and
 * tapping it goes back. A get-code request asks the presenter to send the code and reveals the
 * password field and the help link; the presenter then drives the resend countdown through
 * updateResendCountdown and resetCaptchaButton. Sign-up checks number, code, password and network
 * in turn, then stores the inputs in Pref and asks the landing activity to load registration URLs.
 * The prefilled number survives recreation through the saved instance state.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import bootstrap.BootstrapInfo;
import com.evernote.Pref;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsFormatterType;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.EvernoteConstants;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.PhoneAuthUtil;
import com.obnevio.eldaren.R;
import component.ComponentRegistry;
import registration.BaseRegistrationPresenter;
import registration.RegistrationPresenter;
import registration.RegistrationView;

public class MobileCreateFragment<T extends LandingActivityV7> extends RegistrationFragment<T> implements View.OnClickListener, RegistrationView {
    protected TextView mobileInput;
    private TextView notGetOtpView;
    private EvernoteEditText captchaInput;
    private TextView generateCaptchaButton;
    private EvernoteEditText passwordInput;
    private String prefillMobile;
    /**
     * Created in initViews, so requestVerificationCode and submitRegistration require onCreateView
     * to have run; resendCaptcha checks for null instead.
     */
    private RegistrationPresenter presenter = null;
    /**
     * Fetched in onCreateView and fetched again in updateResendCountdown if it is still null.
     */
    private PluralFormatter pluralsFormatter2;

    /**
     * Returns true after showing dialog 2 with the unreachable-network text, so callers stop;
     * false means the request may go ahead.
     */
    private boolean showNetworkErrorIfOffline() {
        if (ScreenUtils.isNetworkUnreachable(this.mActivity)) {
            this.mActivity.msDialogMessage = this.mActivity.getString(R.string.network_is_unreachable);
            showDialog(2);
            return true;
        }
        return false;
    }

    public void clearInputs() {
        if (this.captchaInput != null) {
            this.captchaInput.setText("");
        }

        if (this.passwordInput != null) {
            this.passwordInput.setText("");
        }
    }

    protected void requestVerificationCode(String mobileNumber) {
        if (showNetworkErrorIfOffline()) {
            return;
        }
        // Same send call as resendCaptcha except for the second flag, which is false here and true
        // there.
        this.presenter.sendOneTimePassword(mobileNumber, false, true, null, false);
        // A requested code reveals the password field and the help link, and focus moves to the
        // code input.
        this.passwordInput.setVisibility(View.VISIBLE);
        this.notGetOtpView.setVisibility(View.VISIBLE);
        this.captchaInput.requestFocus();
        Tracker.trackEvent("account_signup", "click_get_verification_code", "", null);
    }

    @Override
    public void updateResendCountdown(int countdown) {
        // The button stays disabled during the countdown until resetCaptchaButton re-enables it.
        this.generateCaptchaButton.setEnabled(false);
        if (this.pluralsFormatter2 == null) {
            this.pluralsFormatter2 = ComponentRegistry.INSTANCE.get(this, PluralsFormatterType.class).pluralFormatter();
        }
        // Shows countdown - 1 as N, so a callback with 60 displays 59.
        this.generateCaptchaButton.setText(this.pluralsFormatter2.format(R.string.mobile_captcha_resend, "N", Integer.toString(countdown - 1)));
    }

    @NonNull
    protected String getMobileNumber() {
        // Returns an empty string before the views exist, keeping the NonNull contract.
        return this.mobileInput != null ? this.mobileInput.getText().toString() : "";
    }

    protected void initViews(View view, Bundle savedInstanceState) {
        this.presenter = new RegistrationPresenter<>(this);
        this.mobileInput = view.findViewById(R.id.landing_mobile);
        // Not focusable by touch, so a tap fires onClick instead of editing, and the
        // landing_mobile case then goes back.
        this.mobileInput.setFocusableInTouchMode(false);
        this.captchaInput = view.findViewById(R.id.mobile_captcha_input);
        this.generateCaptchaButton = view.findViewById(R.id.landing_generate_captcha);
        this.passwordInput = view.findViewById(R.id.mobile_password_text);
        // Hidden until a code is requested or typed.
        this.passwordInput.setVisibility(View.GONE);

        this.mobileInput.setOnClickListener(this);
        this.generateCaptchaButton.setOnClickListener(this);
        view.findViewById(R.id.mobile_sign_up_button).setOnClickListener(this);
        this.notGetOtpView = view.findViewById(R.id.mobile_not_get_otp);
        this.notGetOtpView.setOnClickListener(this);
        this.notGetOtpView.setVisibility(View.GONE);

        TextView msg = view.findViewById(R.id.mobile_create_disclaimer);
        msg.setMovementMethod(LinkMovementMethod.getInstance());
        // The disclaimer is parsed as HTML, and LinkMovementMethod makes its links tappable.
        msg.setText(Html.fromHtml(EvernoteConstants.formatDisclaimer(mActivity.getString(R.string.registration_disclaimer), null)));
        msg.setLinkTextColor(mActivity.getResources().getColor(R.color.new_evernote_green));
        this.captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any typed code, even one character, reveals the password field; clearing the
                // code does not hide it again.
                if (editable.length() > 0) {
                    MobileCreateFragment.this.passwordInput.setVisibility(View.VISIBLE);
                }
            }
        });
        // The disclaimer shows only while the privacy policy has not been agreed.
        if (!com.google.android.exoplayer2.util.UiUtils.isPrivacyPolicyAgreed()) {
            msg.setVisibility(View.VISIBLE);
        } else {
            msg.setVisibility(View.GONE);
        }

        // Restores the number that onSaveInstanceState stored under the same key.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
            this.prefillMobile = savedInstanceState.getString("EXTRA_PREFILL_USERNAME");
            if (this.mobileInput != null) {
                this.mobileInput.setText(this.prefillMobile);
            }
        }
    }

    public void focusInput() {
        if (this.captchaInput != null) {
            this.captchaInput.requestFocus();
        }
    }

    /** Shows the prefilled number in the number field. */
    public void updateViews() {
        if (this.mobileInput != null) {
            this.mobileInput.setText(this.prefillMobile);
        }
    }

    public String getPrefillUsername() {
        return this.prefillMobile;
    }

    /**
     * Before the views exist, only the field is stored; updateViews or the saved state shows it
     * later.
     */
    public void setPrefillUsername(String prefillUsername) {
        this.prefillMobile = prefillUsername;
        if (this.mobileInput != null) {
            this.mobileInput.setText(this.prefillMobile);
        }
    }

    /**
     * Checks run in order and stop at the first failure: offline dialog, empty number, empty code,
     * password rule, then network again. Each failure goes to showRegistrationError; only the
     * second network check passes its own text, and the others rely on msDialogMessage.
     */
    public void submitRegistration(String mobile) {
        if (showNetworkErrorIfOffline()) {
            return;
        }
        String captcha = this.captchaInput.getText().toString();
        String passwordStr = this.passwordInput.getText().toString();

        BaseRegistrationPresenter basePresenter = this.presenter;
        LandingActivity landingActivity = basePresenter.host.getLandingActivity();
        int checkFlag = PhoneAuthUtil.STATUS_OK;
        String nullMobileMessage = landingActivity.getString(R.string.wechat_null_mobile);
        // An empty number is normally rejected earlier by the phone check in onClick.
        if (TextUtils.isEmpty(mobile)) {
            landingActivity.msDialogMessage = nullMobileMessage;
            ((RegistrationView) basePresenter.host).showRegistrationError(null);
            return;
        }

        LandingActivity currentActivity = basePresenter.host.getLandingActivity();
        String nullCaptchaMessage = currentActivity.getString(R.string.mobile_null_opt);
        if (TextUtils.isEmpty(captcha)) {
            currentActivity.msDialogMessage = nullCaptchaMessage;
            ((RegistrationView) basePresenter.host).showRegistrationError(null);
        } else if (!PhoneAuthUtil.checkPasswordAndShowError(passwordStr, basePresenter.host.getLandingActivity())) {
            ((RegistrationView) basePresenter.host).showRegistrationError(null);
        } else if (ScreenUtils.isNetworkUnreachable(basePresenter.host.getLandingActivity())) {
            ((RegistrationView) basePresenter.host).showRegistrationError(
                    basePresenter.host.getLandingActivity().getString(R.string.network_is_unreachable));
        } else {
            ((RegistrationView) basePresenter.host).showGenericProgressDialog();
            // Keep the entered data so the registration can go on once the URLs are loaded
            Pref.REGISTRATION_MOBILE.set(mobile);
            // The number is saved as both mobile and username, and the flag is reset to false
            // before the URLs are requested.
            Pref.REGISTRATION_USERNAME.set(mobile);
            Pref.REGISTRATION_CAPTCHA.set(captcha);
            Pref.REGISTRATION_PASSWORD.set(passwordStr);
            Pref.REGISTRATION_FLAG.set(Boolean.FALSE);
            // Returns with the progress dialog still showing; registration continues once the URLs
            // load.
            basePresenter.host.getLandingActivity().requestRegistrationUrls();
        }
    }

    @Override
    public void resetCaptchaButton() {
        this.generateCaptchaButton.setEnabled(true);
        this.generateCaptchaButton.setText(getResources().getString(R.string.mobile_get_SMS_captcha));
    }

    /** The landing screen hosting this page. */
    public T getHostActivity() {
        return this.mActivity;
    }

    @Override
    public LandingActivity getLandingActivity() {
        return (LandingActivity) this.mActivity;
    }

    @Override
    public void resendCaptcha() {
        if (this.presenter != null) {
            String mobile = getMobileNumber();
            // Unlike requestVerificationCode, there is no offline check and no change to the
            // views.
            this.presenter.sendOneTimePassword(mobile, true, true, null, false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String mobileNumber = getMobileNumber();
        switch (id) {
            case R.id.mobile_sign_up_button:
                // Submits only when PhoneAuthUtil accepts the number; otherwise the not-found text
                // is shown through the host.
                if (PhoneAuthUtil.isValidPhoneNumber(mobileNumber)) {
                    submitRegistration(mobileNumber);
                    return;
                } else {
                    ((LandingActivityV7) this.mActivity).showLoginError(this.mActivity.getString(R.string.landing_not_found_mobile_phone));
                    return;
                }
            case R.id.landing_generate_captcha:
                requestVerificationCode(mobileNumber);
                return;
            case R.id.landing_mobile:
                ((LandingActivity) this.mActivity).onBackPressed();
                return;
            case R.id.mobile_not_get_otp:
                // Opens the help dialog for the current number, with this fragment as its
                // callback.
                NotGetOTPFragment fragment = NotGetOTPFragment.newInstance(mobileNumber);
                fragment.setCallback(this);
                ((LandingActivityV7) this.mActivity).showDialogFragment(fragment);
                Tracker.trackEvent("account_signup", "click_verification_code_help", "", null);
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.pluralsFormatter2 = ComponentRegistry.INSTANCE.get(this, PluralsFormatterType.class).pluralFormatter();
        View rootView = inflater.inflate(R.layout.landing_mobile_verify_fragment, container, false);
        // initViews needs the freshly inflated view and any saved state to find the fields and
        // restore the number.
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        LOG.debugWithThrowable("onResume", null);
        Tracker.trackEvent("account_signup", "enter_yx_signup_page", "phone", null);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the prefilled number, not the current field text, under the key that initViews
        // reads.
        outState.putString("EXTRA_PREFILL_USERNAME", this.prefillMobile);
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo info) {
    }

    @Override
    public String getPassword() {
        // Returns the password with surrounding whitespace removed.
        return this.passwordInput.getText().toString().trim();
    }

    @Override
    public void showGenericProgressDialog() {
        ((LandingActivityV7) this.mActivity).showGenericProgressDialog();
    }

    @Override
    public boolean isFragmentActive() {
        // Active only while added, not being removed, and attached to an activity.
        return !isRemoving() && ((LandingActivity) this.mActivity) != null && isAdded();
    }

    @Override
    public void showRegistrationError(String errorMessage) {
        // A null message keeps whatever msDialogMessage was set earlier, which the checks in
        // submitRegistration rely on.
        if (errorMessage != null) {
            ((LandingActivityV7) this.mActivity).msDialogMessage = errorMessage;
        }
        ((LandingActivityV7) this.mActivity).mCurrentDialog = 1052;
        ((LandingActivityV7) this.mActivity).betterShowDialog(1052);
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}
