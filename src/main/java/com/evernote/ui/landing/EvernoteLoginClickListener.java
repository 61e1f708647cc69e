/*
 * Handles a tap on the SSO login button of the landing fragment. Until the privacy terms are
 * accepted, the tap only shows the privacy tips and a toast. After that the tap is tracked, and
 * SSO login starts only when the companion app is installed; otherwise a toast asks the user to
 * install it.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.Evernote;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.util.EldarenTracker;
import com.obnevio.ssologin.YxSsoLoginUtil;

class EvernoteLoginClickListener implements View.OnClickListener {

    final BobLandingFragment fragment;

    EvernoteLoginClickListener(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!BobLandingFragment.isPrivacyAccepted(fragment)) {
            BobLandingFragment.showPrivacyTips(fragment);
            ToastUtils.showText(fragment.getString(R.string.agree_privacy_tips), 1);
            return;
        }
        EldarenTracker.INSTANCE.trackLoginPage("click_evernote");

        boolean installed = YxSsoLoginUtil.INSTANCE.isYxbjAppInstalled(Evernote.getAppContext());
        if (!installed) {
            ToastUtils.showText("请安装印象笔记", 1);
        }
        if (installed) {
            BobLandingFragment.startSsoLogin(fragment);
        }
    }
}
