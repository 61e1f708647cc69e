/*
 * Fills the payment screen's avatar, nickname and level views each time the observed user info
 * changes; null updates are skipped.
 */
package com.obnevio.eldaren.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.eldaren.mine.bean.UserInfo

/**
 * Shows the user's avatar, nickname and membership level on the payment screen.
 */
internal class KPaymentUserInfoObserver(
    private val activity: KPaymentActivity,
) : Observer<UserInfo?> {

    override fun onChanged(info: UserInfo?) {
        if (info == null) {
            return
        }
        activity.findViewById<AvatarImageView>(R.id.light_user_avatar).loadAvatar(info.avatarUrl)
        // A missing nickname shows as empty text.
        activity.findViewById<TextView>(R.id.light_user_name).text = info.nickName ?: ""
        // The level comes from the current account's premium flag, not from the observed info.
        activity.findViewById<TextView>(R.id.light_user_level).text =
            if (ServiceLocator.accountManager().account.info().isPremium()) {
                activity.getString(R.string.premium)
            } else {
                activity.getString(R.string.basic)
            }
    }

}
