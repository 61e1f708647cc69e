/*
 * Starts WeChat login from the landing fragment. Until the privacy terms are accepted, the click
 * only shows the privacy tips and a toast. After that, the static LandingActivity flags are set
 * before the logged-in check, so they change even when no WeChat auth is launched. Otherwise the
 * host, which must implement SsoLoginHost, shows a progress dialog and a helper launches WeChat
 * auth for the fragment.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.util.EldarenTracker;
import com.obnevio.wxapi.WechatLoginHelper;

// login with wechat
class WechatLoginClickListener implements View.OnClickListener {

    final BobLandingFragment fragment;

    WechatLoginClickListener(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!BobLandingFragment.isPrivacyAccepted(fragment)) {
            BobLandingFragment.showPrivacyTips(fragment);
            ToastUtils.showText(fragment.getString(R.string.agree_privacy_tips), 1);
            return;
        }
        EldarenTracker.INSTANCE.trackLoginPage("click_wechat");
        // The loading flag is set and the one-click origin cleared, marking this login as started
        // from the WeChat button.
        LandingActivity.mWechatLoginLoading = true;
        LandingActivity.isWechatLoginFromOneClick = false;

        if (ServiceLocator.accountManager().isLoggedIn()) {
            return;
        }

        ((SsoLoginHost) fragment.mActivity).showGenericProgressDialog();

        new WechatLoginHelper(null).launchWechatAuth(fragment);
    }
}
