package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.eldaren.R;

import registration.RegistrationView;

/**
 * Help dialog for a verification code that did not arrive: ask for it again by voice call (through
 * the target sign-up page), go back to signing up with email, or close.
 */
public class NotGetOTPFragment extends BaseAuthFragment<BetterFragmentActivity> {

    private static final String ARG_MOBILE = "ARG_MOBILE";

    /** The sign-up page that asked; it resends the code. */
    RegistrationView target;

    private boolean voiceCodeVisible = true;

    public static NotGetOTPFragment newInstance(String mobile) {
        NotGetOTPFragment fragment = new NotGetOTPFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MOBILE, mobile);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTarget(RegistrationView target) {
        this.target = target;
    }

    /** The same as setTarget: the mobile sign-up page names it its callback. */
    public void setCallback(RegistrationView target) {
        this.target = target;
    }

    public void setVoiceCodeVisible(boolean visible) {
        this.voiceCodeVisible = visible;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_not_get_otp, container, false);
        String mobile = getArguments() == null ? "" : getArguments().getString(ARG_MOBILE, "");
        ((TextView) root.findViewById(R.id.not_get_otp_message)).setText(getString(R.string.not_get_otp_message, mobile));
        View voice = root.findViewById(R.id.not_get_otp_voice);
        voice.setVisibility(voiceCodeVisible ? View.VISIBLE : View.GONE);
        voice.setOnClickListener(new VoiceCodeClickListener(this));
        root.findViewById(R.id.not_get_otp_email).setOnClickListener(new EmailSignupClickListener(this));
        root.findViewById(R.id.not_get_otp_close).setOnClickListener(new NotGetOtpDismissListener(this));
        return root;
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}
