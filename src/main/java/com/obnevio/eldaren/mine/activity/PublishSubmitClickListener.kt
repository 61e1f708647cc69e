/*
 * Asks the activity's view model to submit on each click, unless the click is rapid.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View
import com.obnevio.utils.ClickUtils

class PublishSubmitClickListener(private val activity: PublishSettingsActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Returns without submitting when ClickUtils reports a rapid click within 1000 ms.
        if (ClickUtils.isRapidClickWithin(1000L)) {
            return
        }

        activity.viewModel.submit()
    }

}
