/*
 * Handles taps on suggested tag bubbles. Accounts that are neither privileged nor above BASIC are
 * sent to the fallback click listener. Other accounts add the tapped tag through the fragment and
 * drop it from the suggestions.
 */
package com.evernote.ui

import android.text.TextUtils
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.bubblefield.BubbleField
import com.evernote.util.ServiceLocator
import tiers.ServiceLevel

class TagBubbleClickListener(
        private val fragment: TagEditDialogFragment,
        private val listener: View.OnClickListener?
) : BubbleField.ItemActionListener<Any?> {
    override fun onItemAction(o: Any?, view: View?) {
        val tag = o as String?
        val accountInfo = ServiceLocator.accountManager().account.accountInfo
        // An account counts as premium when it is privileged or when its service level value is
        // above BASIC's value.
        val isPremiumSuper = (accountInfo.isPrivileged
                || accountInfo.serviceLevel.value > ServiceLevel.BASIC.value)
        if (!isPremiumSuper) {
            // The listener must be non-null for non-premium accounts, or !! throws.
            listener!!.onClick(view)
        } else {
            // Null or empty tags, and tags the fragment refuses, are ignored and not tracked.
            if (!TextUtils.isEmpty(tag) && fragment.canAddTag(tag)) {
                Tracker.trackEvent("auto_tags",
                        "auto_tags_consequence",
                        "click_consequence",
                        null)
                fragment.addTag(tag)
                // The tag is removed from the suggestions and the list is redrawn, so the same
                // suggestion is not offered again.
                fragment.suggestedTags.remove(tag)
                fragment.refreshSuggestedTags()
            }
        }
    }

}
