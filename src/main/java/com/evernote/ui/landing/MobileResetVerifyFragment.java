/*
 * Dialog fragment for the forgot-password page that reacts to password-reset results. onCreateView
 * inflates the layout once and reuses it, sets the toolbar title and close listener, and hooks the
 * get-code button. onResume and onDestroy register and clear this fragment as the host's current
 * fragment. handleResetPasswordResult reads a status from the result intent: 1 shows a success
 * message and dismisses, and other values route the error text to dialog 1652 or 1653. Each error
 * dialog is shown now when the fragment is active, or else the host is flagged to show it later.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.AnimationHelper;
import com.obnevio.eldaren.R;
import logging.TaggedLogger;

public class MobileResetVerifyFragment<T extends BetterFragmentActivity & SsoLoginHost & BootstrapHost & AuthPageNavigator> extends BaseAuthFragment<T> implements DeleteClickListener, View.OnClickListener {
    protected static final TaggedLogger logger = TaggedLogger.forName("MobileResetVerifyFragment");

    protected ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field, so a later onCreateView returns the same
        // container.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.landing_mobile_reset_verify_fragment, container, false);
        }
        Toolbar toolbar = this.container.findViewById(R.id.toolbar);
        ActionBarUtils.setToolbarTitle(this.mActivity, toolbar, R.string.forgot_password, new ResetVerifyCloseListener(this));
        this.container.findViewById(R.id.landing_generate_captcha).setOnClickListener(this);
        // getDialog returns null unless this fragment is shown as a dialog, so this call requires
        // dialog display.
        getDialog().setTitle(R.string.forgot_password_q);
        return this.container;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/forgetPassword");
        ((SsoLoginHost) this.mActivity).setCurrentFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((SsoLoginHost) this.mActivity).setCurrentFragment(null);
        logger.infoWithThrowable("onDestroy()", null);
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 1651:
                return this.mActivity.buildProgressDialog(this.mActivity.getString(R.string.please_wait), false);
            case 1652:
                // Falls back to the generic reset error text, so the dialog body is never null.
                if (this.mActivity.msDialogMessage == null) {
                    this.mActivity.msDialogMessage = this.mActivity.getString(R.string.reset_password_error);
                }
                return this.mActivity.buildErrorDialog(this.mActivity.getString(R.string.reset_password_error), this.mActivity.msDialogMessage, this.mActivity.getString(R.string.ok), false);
            default:
                // Ids other than 1651 and 1652 return null.
                return null;
        }
    }

    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        Bundle data = intent.getExtras();
        // A missing status defaults to 0, which takes an error branch: dialog 1653 when the state
        // is safe, else dialog 1652.
        int status = data.getInt("status", 0);
        if (status == 1) {
            // Shows the success message first, then dismisses only if not detached and the
            // activity is not finishing; an exception while dismissing is logged, not rethrown.
            synchronized (this) {
                try {
                    AnimationHelper.showMessage(this.mActivity.getRootView(), R.string.password_reset_success, 0);
                    if (!isDetached() && !this.mActivity.isFinishing()) {
                        dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    logger.errorWithThrowable("Could not dismiss dialog", e);
                }
            }
        } else if (status == 3) {
            // Status 3 always uses dialog 1652 with the intent's error text.
            showErrorDialog(data.getString("error"));
        } else if (LoginFragment.isStateSafe()) {
            this.mActivity.mCurrentDialog = 1653;
            this.mActivity.msDialogMessage = data.getString("error");
            if (this.isActive) {
                this.mActivity.betterShowDialog(1653);
            } else {
                this.mActivity.mShouldShowDialog = true;
            }
        } else {
            showErrorDialog(data.getString("error"));
        }
        // Returns true in every branch.
        return true;
    }

    /**
     * Sets the message and dialog id on the host before showing, so a show deferred through
     * mShouldShowDialog uses the same values later.
     */
    protected void showErrorDialog(String message) {
        this.mActivity.msDialogMessage = message;
        this.mActivity.mCurrentDialog = 1652;
        if (this.isActive) {
            this.mActivity.betterShowDialog(1652);
        } else {
            this.mActivity.mShouldShowDialog = true;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}
