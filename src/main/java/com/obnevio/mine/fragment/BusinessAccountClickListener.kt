/*
 * Switches accounts when the business account row is clicked, but only if that row is not already
 * checked, so tapping the current account does nothing.
 */
package com.obnevio.mine.fragment

import android.view.View
import com.obnevio.eldaren.R
import com.obnevio.mine.view.AccountItemComponent

class BusinessAccountClickListener(private val fragment: MineFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val item = fragment.requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business)
        if (!item.getChecked()) {
            fragment.switchAccount()
        }
    }
}
