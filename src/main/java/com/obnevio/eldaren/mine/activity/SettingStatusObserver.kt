/*
 * Maps integer status values to the settings UI. A value of 1 shows the loading bar, and 2 reloads
 * the avatar and then dismisses the bar. Values 3 and 5 dismiss the bar and show a profile error
 * toast, while other values and null do nothing.
 */
package com.obnevio.eldaren.mine.activity

import androidx.lifecycle.Observer
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.R
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil

class SettingStatusObserver(private val activity: SettingActivity) : Observer<Int> {

    override fun onChanged(it: Int?) {
        when (it) {
            1 -> {
                EldarenNetLoadingUtil.showProgressBar(activity)
            }
            2 -> {
                // On status 2, the avatar URL comes from CommonUserInfoManager when it reports a
                // login, otherwise from the account manager's account info.
                activity.findViewById<AvatarImageView>(R.id.iv_avatar)
                    .loadAvatar(
                        if (CommonUserInfoManager.isLoggedIn()) {
                            CommonUserInfoManager.getInstance().avatarUrl
                        } else {
                            ServiceLocator.accountManager().account.info().avatarUrl
                        }
                    )
                // The progress bar is dismissed only after loadAvatar has been called.
                EldarenNetLoadingUtil.dismissProgressBar(activity)
            }
            3 -> {
                EldarenNetLoadingUtil.dismissProgressBar(activity)
                ToastUtils.showWithGravity(R.string.profile_error, 1, 0)
            }
            5 -> {
                EldarenNetLoadingUtil.dismissProgressBar(activity)
                ToastUtils.showWithGravity(R.string.profile_error, 1, 0)
            }
        }
    }
}
