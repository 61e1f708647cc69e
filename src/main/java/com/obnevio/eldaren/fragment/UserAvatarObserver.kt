/*
 * Reloads the avatar view and the mine badge of an EldarenMainFragment whenever the observed value
 * changes to non-null.
 */
package com.obnevio.eldaren.fragment

import androidx.lifecycle.Observer
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.R

/**
 * 设置用户头像
 */
class UserAvatarObserver<T>(private val fragment: EldarenMainFragment) : Observer<T> {
    /**
     * Null values are ignored. The URL comes from CommonUserInfoManager when it reports a login,
     * otherwise from the account manager's account info.
     */
    override fun onChanged(value: T?) {
        value?.let {
            val avatarImageView = fragment.requireView().findViewById<AvatarImageView>(R.id.iv_mine_user_avatar)
            avatarImageView.loadAvatar(if (CommonUserInfoManager.isLoggedIn()) {
                CommonUserInfoManager.getInstance().avatarUrl
            } else {
                ServiceLocator.accountManager().account.info().avatarUrl
            })

            fragment.setMineBadge()
        }
    }

}
