/*
 * On click, logs a tracking event with the account type, reads the stored per-account-type
 * can-show flag (false when unset), and pushes it into the view model's init LiveData.
 */
package com.obnevio.jalnolix.ui

import android.view.View
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.obnevio.utils.PrefUtil
import tracking.EventTracker

internal class SeeLaterClickListener(private val fragment: GraphProcessingFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        EventTracker.trackKnowledgeAtlasEvent("initial_state", "click_see_later", ServiceLocator.accountManager().account.info().accountType.toString())
        val canShow = PrefUtil.getBoolean(Evernote.getEvernoteApplicationContext(), ServiceLocator.accountManager().account.info().accountType.toString() + "_graph_can_show_key", false)
        fragment.authViewModel.initLiveData.value = canShow
    }
}
