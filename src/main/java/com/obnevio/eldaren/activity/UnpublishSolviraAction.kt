/*
 * Asks the view model to unpublish the activity's solvira from its room and reports the result.
 */
package com.obnevio.eldaren.activity

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.share.ShareDialog

class UnpublishSolviraAction(
    private val activity: BasePublishSolviraDetailActivity,
    private val shareDialog: ShareDialog
) : () -> Unit {
    override fun invoke() {
        activity.viewModel.unPublishCollection(activity.getSolviraRoomGuid(), activity.getSolviraGuid()) { flag ->
            if (flag) {
                // On success the broadcast goes out before the dialog is dismissed and the
                // activity finishes. On failure the dialog stays open.
                activity.sendCollectionPublishedBroadcast()
                shareDialog.dismiss()
                ToastUtils.showLong(R.string.eldaren_unpublish_success)
                activity.finish()
            } else {
                ToastUtils.showLong(R.string.eldaren_unpublish_failed)
            }
        }
    }
}
