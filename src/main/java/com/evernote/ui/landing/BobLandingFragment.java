package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.PhoneAuthUtil;
import com.obnevio.eldaren.R;
import com.obnevio.wxapi.ProgressContextView;

import logging.TaggedLogger;

/**
 * Outer page 0 of the landing screen: the e-mail or phone field with its continue button, WeChat
 * and helper-app sign-in, and the privacy terms box that must be ticked before any of them.
 */
public class BobLandingFragment extends BaseAuthFragment<LandingActivityV7> implements ProgressContextView {

    static final TaggedLogger LOGGER = TaggedLogger.forClass(BobLandingFragment.class);

    EditText mEmailField;
    boolean mTrackedEmailEdit;
    boolean mTrackedEmailType;
    private CheckBox privacyCheckBox;

    /** Runs once typing in the e-mail field pauses (see EmailAutofillWatcher). */
    final Runnable mTrackEmailTypeRunnable = new Runnable() {
        @Override
        public void run() {
            mTrackedEmailType = true;
            Tracker.trackEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_type_email");
        }
    };

    static boolean isPrivacyAccepted(BobLandingFragment fragment) {
        return fragment.privacyCheckBox.isChecked();
    }

    /** Points the user at the privacy terms box. */
    static void showPrivacyTips(BobLandingFragment fragment) {
        fragment.privacyCheckBox.requestFocus();
        fragment.privacyCheckBox.setError(fragment.getString(R.string.agree_privacy_tips));
    }

    static void startSsoLogin(BobLandingFragment fragment) {
        fragment.mActivity.startYxSsoLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.landing_bob_fragment, container, false);
        mEmailField = root.findViewById(R.id.landing_email);
        privacyCheckBox = root.findViewById(R.id.landing_privacy_checkbox);

        Bundle args = getArguments();
        if (args != null && args.containsKey("EXTRA_PREFILL_USERNAME")) {
            mEmailField.setText(args.getString("EXTRA_PREFILL_USERNAME"));
        }
        mEmailField.setOnEditorActionListener(new SubmitEditorActionListener(this));
        mEmailField.addTextChangedListener(new EmailAutofillWatcher(this));
        root.findViewById(R.id.landing_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        root.findViewById(R.id.landing_wechat_login).setOnClickListener(new WechatLoginClickListener(this));
        root.findViewById(R.id.landing_evernote_login).setOnClickListener(new EvernoteLoginClickListener(this));
        root.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, root));
        return root;
    }

    /** The entered e-mail or phone number, handed to the page shown next. */
    public String getPrefillText() {
        return mEmailField != null ? mEmailField.getText().toString().trim() : "";
    }

    /**
     * Goes on with the entered name once the privacy terms are accepted. Reading chosen: a phone
     * number goes to the phone sign-up page, anything else to the sign-in page.
     */
    void submitForm() {
        if (!isPrivacyAccepted(this)) {
            showPrivacyTips(this);
            return;
        }
        if (PhoneAuthUtil.isValidPhoneNumber(getPrefillText())) {
            mActivity.showMobilePage();
        } else {
            mActivity.showLoginPage(false, false, false, false, false);
        }
    }

    /** The WeChat request was handed over: the host's progress dialog goes away. */
    @Override
    public void hideProgress() {
        mActivity.hideGenericProgressDialog();
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}
