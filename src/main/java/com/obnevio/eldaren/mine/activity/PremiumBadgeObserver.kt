/*
 * On each change of the observed Int, places a premium or basic badge at the end of tv_user_name.
 * The choice comes from the membership view model's isPremium, not from the value received.
 */
package com.obnevio.eldaren.mine.activity

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import display.DisplayUtils as DisplayUtil

internal class PremiumBadgeObserver(private val activity: NewMineActivity) : Observer<Int> {
    override fun onChanged(value: Int?) {
        ContextCompat.getDrawable(
            activity,
            if (NewMineActivity.getMembershipViewModel(activity).isPremium()) {
                R.drawable.ic_eldaren_premium
            } else {
                R.drawable.ic_eldaren_basic
            }
        )?.apply {
            // setCompoundDrawables needs bounds first; 44 by 20 dp is converted to pixels for the
            // screen density.
            setBounds(
                0,
                0,
                DisplayUtil.dpToPx(activity, 44),
                DisplayUtil.dpToPx(activity, 20)
            )

            // If the drawable lookup returns null, the name keeps whatever badge it had.
            activity.findViewById<TextView>(R.id.tv_user_name)
                .setCompoundDrawables(null, null, this, null)
        }
    }
}
