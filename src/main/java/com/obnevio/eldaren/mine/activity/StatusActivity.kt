package com.obnevio.eldaren.mine.activity

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.membership.KMembershipDisplayInfoVM

/**
 * The account's membership status, opened from the user name on the mine screen: the user name,
 * premium or free, and where a gift membership comes from. It refreshes when the account changes.
 */
class StatusActivity : BaseTitleBarActivity() {

    private val membershipViewModel: KMembershipDisplayInfoVM by viewModels()

    override fun getTitleText(): String = getString(R.string.premium)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getTitleText()
        val statusView = TextView(this)
        val padding = (16 * resources.displayMetrics.density).toInt()
        statusView.setPadding(padding, padding, padding, padding)
        findViewById<ViewGroup>(R.id.fragment_container).addView(statusView)
        showStatus(statusView)
        membershipViewModel.getAccountLiveData().observe(this, Observer { showStatus(statusView) })
    }

    private fun showStatus(statusView: TextView) {
        val status = getString(if (membershipViewModel.isPremium()) R.string.premium else R.string.free)
        val gift = if (membershipViewModel.isGiftAccount()) getString(membershipViewModel.getGiftTextRes()) else ""
        statusView.text = listOf(getAccount().info().displayName, status, gift)
            .filter { !it.isNullOrEmpty() }
            .joinToString("\n")
    }
}
