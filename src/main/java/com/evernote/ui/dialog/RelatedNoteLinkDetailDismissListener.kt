/*
 * Behaves the same as RelatedNoteLinkDetailDismissAction: each onDismiss call closes the held
 * dialog via dismissAllowingStateLoss.
 */
package com.evernote.ui.dialog

import callback.DismissCallback

class RelatedNoteLinkDetailDismissListener internal constructor(internal val dialog: RelatedNoteLinkDetailDialog) : DismissCallback {

    override fun onDismiss() {
        dialog.dismissAllowingStateLoss()
    }
}
