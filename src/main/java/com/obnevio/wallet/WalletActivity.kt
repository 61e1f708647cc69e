/*
 * Shows the balance, refreshed on every resume, and opens the top-up or trade passcode screen on
 * tap.
 */
package com.obnevio.wallet

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.eldaren.R

/** The wallet: the balance, and the entries to top it up and to set the trade passcode. */
class WalletActivity : EvernoteFragmentActivity() {

    override fun getLayoutId() = R.layout.activity_wallet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.wallet_recharge).setOnClickListener {
            // No promo code, and not opened from the web clipper.
            startActivity(WalletRechargeActivity.newIntent(this, null, false))
        }
        findViewById<TextView>(R.id.wallet_trade_code).setOnClickListener {
            startActivity(Intent(this, WalletTradeCodeActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Read in onResume rather than once in onCreate, so coming back from a top-up shows what
        // WalletManager reports at that moment.
        findViewById<TextView>(R.id.wallet_balance).text = WalletManager.getInstance().formattedBalance
    }
}
