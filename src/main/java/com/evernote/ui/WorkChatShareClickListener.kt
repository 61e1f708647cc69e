/*
 * Handles the share-to-chat click: it reports an event, records an offer code and builds a message
 * intent, then either hands the intent to a draft save or starts it at once.
 */
package com.evernote.ui

import android.content.Intent
import android.view.View
import com.evernote.util.OfferCodes

internal class WorkChatShareClickListener(val fragment: NewNoteFragment<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.reportEvent(3415)
        OfferCodes.put(fragment.mActivity, "action-bar-share-workchat", "action.tracker.share.note.workchat")

        var i: Intent = fragment.createMessageIntent(null, 3825, true)

        // When saveDraft returns true, starting the intent is left to the ShareCompletion, which
        // holds this listener and the intent.
        if(fragment.saveDraft(false,false, ShareCompletion(this, i))){
            return
        }

        fragment.hideProgressDialog()
        fragment.startActivity(i)
    }
}
