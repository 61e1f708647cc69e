/*
 * LiveData observer that ignores the emitted value and redraws the membership badge beside the
 * user name: the premium icon when the view model reports premium, otherwise the basic icon.
 */
package com.obnevio.eldaren.mine.activity

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import broadcast.Broadcaster

class PremiumIconObserver(private val mineActivity: MineActivity) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val icon = ContextCompat.getDrawable(
            mineActivity,
            if (mineActivity.membershipViewModel.isPremium()) {
                R.drawable.ic_eldaren_premium
            } else {
                R.drawable.ic_eldaren_basic
            }
        )
        // If the drawable cannot be loaded, the name keeps whatever badge it had.
        icon?.let {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // 44 by 20 dp, converted to pixels.
            it.setBounds(
                0,
                0,
                Broadcaster.dpToPx(mineActivity, 44),
                Broadcaster.dpToPx(mineActivity, 20)
            )
            mineActivity.findViewById<TextView>(R.id.tv_user_name)
                .setCompoundDrawables(null, null, icon, null)
        }
    }
}
