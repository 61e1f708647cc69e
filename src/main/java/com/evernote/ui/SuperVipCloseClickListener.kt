/*
 * Click handler that closes the payment activity it was given.
 */
package com.evernote.ui

import android.view.View

class SuperVipCloseClickListener(private val activity: SuperVipPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }

}
