package com.evernote.ui.landing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.NoteStoreClient;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.eldaren.R;

/**
 * Base of the sign-in pages: inflates the page layout, keeps the username and password fields,
 * and signs in with what was entered.
 *
 * @param <T> the type of the host activity
 */
public abstract class LoginFragment<T extends LandingActivityV7> extends AuthDialogFragment<T> {

    /** True while a sign-in page is resumed, so its dialogs may be shown right away. */
    private static boolean sStateSafe;

    protected ViewGroup rootView;
    public EditText usernameView;
    protected EvernoteEditText passwordEdit;
    protected TextView loginMessage;
    protected TextView resetPasswordTip;
    protected View loginButton;
    protected String prefillUsername;

    /** Options set by the host before {@link #applyLoginOptions()}. */
    public boolean withMessage;
    public boolean withFullPhone;
    public boolean forceToStartBootstrap;

    /**
     * @return true while a sign-in page is resumed (its state is not saved yet)
     */
    public static boolean isStateSafe() {
        return sStateSafe;
    }

    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(getLayoutResId(), parent, false);
        usernameView = rootView.findViewById(R.id.landing_username);
        passwordEdit = rootView.findViewById(R.id.landing_password);
        loginButton = rootView.findViewById(R.id.landing_login_button);

        Bundle args = getArguments();
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
            prefillUsername = savedInstanceState.getString("EXTRA_PREFILL_USERNAME");
        } else if (args != null && args.containsKey("EXTRA_PREFILL_USERNAME")) {
            prefillUsername = args.getString("EXTRA_PREFILL_USERNAME");
        }
        if (prefillUsername != null) {
            usernameView.setText(prefillUsername);
        }
        passwordEdit.setOnKeyListener(new LoginEnterKeyListener(this));
        onViewReady(rootView);
        return rootView;
    }

    /** Called once the page's views are bound. */
    public void onViewReady(ViewGroup rootView) {
    }

    /** Called when the layout (and the bootstrap info) is ready: brings the views up to date. */
    public void onLayoutReady() {
        refreshLoginViews();
    }

    /** Wires the sign-in button, the forgot-password link and the back link. */
    protected void setupLoginForm() {
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitLogin();
                }
            });
        }
        View forgot = rootView.findViewById(R.id.landing_forgot_password);
        if (forgot != null) {
            forgot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onForgotPassword();
                }
            });
        }
        View back = rootView.findViewById(R.id.landing_back);
        if (back != null) {
            back.setOnClickListener(new LoginBackClickListener(this));
        }
    }

    /** Shows the message and the reset tip as the host's options ask. */
    public void applyLoginOptions() {
        if (loginMessage != null) {
            loginMessage.setVisibility(withMessage ? View.VISIBLE : View.GONE);
        }
        if (resetPasswordTip != null) {
            resetPasswordTip.setVisibility(withMessage ? View.VISIBLE : View.GONE);
        }
        if (forceToStartBootstrap && mActivity != null) {
            mActivity.getBootstrapInfo();
        }
    }

    /** The sign-in button works only once the bootstrap info is there. */
    public void refreshLoginViews() {
        if (loginButton != null && mActivity != null) {
            loginButton.setEnabled(mActivity.hasValidBootstrapInfo());
        }
    }

    public void onPrefillChanged(String prefill) {
        prefillUsername = prefill;
    }

    public String getUsername() {
        return usernameView != null ? usernameView.getText().toString().trim() : prefillUsername;
    }

    public String getPassword() {
        return passwordEdit != null ? passwordEdit.getText().toString() : null;
    }

    /** Signs in with the entered name and password when both are filled in. */
    public void submitLogin() {
        if (TextUtils.isEmpty(getUsername())) {
            mActivity.showLoginError(mActivity.getString(R.string.invalid_username_or_email));
            return;
        }
        if (TextUtils.isEmpty(getPassword())) {
            mActivity.showLoginError(mActivity.getString(R.string.invalid_password));
            return;
        }
        if (mActivity.showErrorIfNoNetwork(R.string.network_is_unreachable)) {
            return;
        }
        createAccount();
    }

    /** Starts the sign-in of the entered account on the host. */
    protected void createAccount() {
        NoteStoreClient.LoginParams params = new NoteStoreClient.LoginParams();
        params.username = getUsername();
        params.password = getPassword();
        mActivity.showGenericProgressDialog();
        mActivity.loginAction(params);
    }

    public void onForgotPassword() {
        // The entered name goes as both name and e-mail: the page takes either.
        mActivity.resetPasswordAction(getUsername(), getUsername());
    }

    @Override
    public void onResume() {
        super.onResume();
        sStateSafe = true;
    }

    @Override
    public void onPause() {
        sStateSafe = false;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (usernameView != null) {
            outState.putString("EXTRA_PREFILL_USERNAME", usernameView.getText().toString());
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}
