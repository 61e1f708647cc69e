/*
 * Publishes or withdraws the solvira in the given room's collection through the view model. On
 * success it dismisses the share dialog and shows a toast; on failure it only shows a failure
 * toast.
 */
package com.obnevio.eldaren.activity

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.share.ShareDialog

class PublishSolviraAction(
    private val activity: BaseSolviraDetailActivity,
    private val dialog: ShareDialog
) : (SolviraRoomInfo, Boolean) -> Unit {
    override fun invoke(room: SolviraRoomInfo, isPublish: Boolean) {
        // A null collection guid is sent as an empty string rather than being skipped.
        activity.viewModel.publishCollection(room.collectionGuid ?: "", activity.solvira.guid, isPublish) { flag ->
            if (flag) {
                dialog.dismiss()
                ToastUtils.showLong(R.string.eldaren_publish_success)
            } else {
                ToastUtils.showLong(R.string.eldaren_publish_failed)
            }
        }
    }
}
