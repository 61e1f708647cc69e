/*
 * Shows a privilege screen with its own back toolbar. It reads an offer code from the launching
 * intent and logs a show event while being created. Tapping the purchase-history link logs a click
 * event and opens OrderHistoryActivity, passing the same offer code under the same extra key.
 */
package com.obnevio.eldaren.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker

class PrivilegeActivity : EvernoteFragmentActivity() {

    /**
     * Read once in onCreate. A missing extra becomes an empty string rather than null.
     */
    private var offerCode: String? = null

    override fun initToolbar() {
        super.initToolbar()
        // The navigation icon on this toolbar closes the activity.
        findViewById<Toolbar>(R.id.toolbar_privilege_back).setNavigationOnClickListener {
            finish()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // No main fragment here, so the base's onPostCreate leaves the toolbar to this screen.
        initToolbar()
        offerCode = intent.getStringExtra("OfferCode") ?: ""

        ActionBarUtils.applyWindowColors(
                this, resources.getColor(R.color.yxcommon_day_fafafc_3))

        // The click is logged before the history screen starts, so the event is recorded even if
        // the launch fails.
        findViewById<TextView>(R.id.goto_history).setOnClickListener {
            EldarenTracker.track {
                category = "show_privilege"
                action = "click_purchase_history"
                label = offerCode ?: " "
                type = "click"
            }
            val intent = Intent(this, OrderHistoryActivity::class.java)
            intent.putExtra("OfferCode", offerCode ?: "")
            startActivity(intent)
        }
        // This runs on every onCreate, so recreating the activity logs the show event again.
        EldarenTracker.track {
            category = "payment"
            action = "show_more_privilege"
            label = offerCode ?: " "
            type = "show"
        }
    }

    override fun getLayoutId() = R.layout.activity_privilege

    override fun isPinLockable(): Boolean {
        return false
    }
}
