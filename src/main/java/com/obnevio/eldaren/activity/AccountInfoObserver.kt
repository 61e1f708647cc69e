package com.obnevio.eldaren.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R

/**
 * Refreshes the membership level shown on the payment screen when the account info changes.
 */
internal class AccountInfoObserver(
    private val activity: KPaymentActivity
) : Observer<Int> {
    override fun onChanged(value: Int) {
        activity.findViewById<TextView>(R.id.light_user_level).text = activity.getString(
            if (ServiceLocator.accountManager().account.info().isPremium) R.string.premium else R.string.basic
        )
    }
}
