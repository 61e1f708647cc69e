/*
 * Base login form for the landing screens, built on LoginFragment. onCreateView lets the base
 * inflate the layout, looks up the title, message and tip views, applies responsive margins to the
 * message, calls onLayoutReady and then sets up the form. onLayoutReady runs again when bootstrap
 * info arrives. Soft-keyboard changes swap between two title views, and pressing back in the
 * password field moves focus to a focus-stealer view.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bootstrap.BootstrapInfo;
import com.evernote.Evernote;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.obnevio.eldaren.R;
import logging.TaggedLogger;

public class LoginFragmentV7<T extends LandingActivityV7> extends LoginFragment<T> {


    protected static final TaggedLogger logger = TaggedLogger.forClass(LoginFragmentV7.class);

    /**
     * Target of requestFocus when back is pressed in the password field, which pulls focus away
     * from the input.
     */
    public View focusStealer;
    private TextView loginTitle;
    private TextView loginTitleOpenKeyboard;

    public LoginFragmentV7() {
        Evernote.isBootFlag();
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo info) {
        super.onBootstrapInfoReceived(info);
        onLayoutReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        logger.debugWithThrowable("onCreateView() - called", null);
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, parent, savedInstanceState);

        focusStealer = rootView.findViewById(R.id.focus_stealer);

        loginTitle = rootView.findViewById(R.id.login_title);
        loginTitleOpenKeyboard = rootView.findViewById(R.id.login_title_open_keyboard);
        loginMessage = rootView.findViewById(R.id.yx_login_msg);
        resetPasswordTip = rootView.findViewById(R.id.yx_login_reset_password_tip);


        // Requires loginMessage to be in the layout with LinearLayout.LayoutParams, or the cast or
        // the call throws.
        LandingLayoutHelper.applyResponsiveMargins(loginMessage, (LinearLayout.LayoutParams) loginMessage.getLayoutParams(),
                getResources());

        // Runs before setupLoginForm and again from onBootstrapInfoReceived, so subclass overrides
        // must tolerate being called more than once.
        onLayoutReady();

        passwordEdit.setBackListeningInterface(new EvernoteEditText.BackListeningInterface() {
            @Override
            public void onBackPressed() {
                focusStealer.requestFocus();
            }
        });

        setupLoginForm();
        return rootView;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.landing_login_fragment_v7_visual_cleanup;
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean shown) {
        if (loginTitle != null) {
            // While the keyboard is shown, only loginTitleOpenKeyboard is visible; otherwise only
            // loginTitle is visible.
            loginTitle.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
        if (loginTitleOpenKeyboard != null) {
            loginTitleOpenKeyboard.setVisibility(shown ? View.VISIBLE : View.GONE);
        }

        return false;
    }

    @Override
    protected void createAccount() {
        mActivity.getBootstrapInfo();
        super.createAccount();
        // Marks the widget active after the base account creation call returns.
        WidgetFleActivity.setWidgetActive(mActivity, true);
    }

    @Override
    public void onPrefillChanged(String prefill) {}

    /**
     * If the field exists, the name goes straight into it; otherwise the name is stored as
     * EXTRA_PREFILL_USERNAME in a new arguments bundle that replaces any earlier arguments.
     */
    public void setPrefilledUsername(String prefilledUsername) {
        if (usernameView != null) {
            this.prefillUsername = prefilledUsername;
            usernameView.setText(this.prefillUsername);
        } else {
            Bundle args = new Bundle();
            args.putString("EXTRA_PREFILL_USERNAME", prefilledUsername);
            setArguments(args);
        }
    }

}
