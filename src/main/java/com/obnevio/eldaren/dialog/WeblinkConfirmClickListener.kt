package com.obnevio.eldaren.dialog

import android.view.View
import android.widget.EditText
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.EldarenClipRemindCardActivity
import com.obnevio.eldaren.util.ClipQuotaChecker
import com.obnevio.eldaren.util.EldarenTracker

/**
 * Confirm of the add-weblink dialog: opens the clip card for the typed link (as added from the
 * dialog), which loads the page and clips it, and closes the dialog. Without clip quota the
 * paywall opens instead and the dialog stays.
 */
internal class WeblinkConfirmClickListener(private val dialog: HomeAddWeblinkController.InnerDialog) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        EldarenTracker.track(ClickSaveTrackingLambda)
        val url = (dialog.getCachedView(R.id.et_input_weblink) as EditText).text.toString().trim()
        if (url.isEmpty()) return
        val activity = dialog.requireActivity()
        if (!ClipQuotaChecker.checkQuotaOrShowPaywall(context = activity)) return
        EldarenClipRemindCardActivity.start(
            activity,
            EldarenClipRemindCardActivity.ClipType.CLIP_WEB,
            clipUrl = url,
            isFromAddWeblink = true
        )
        dialog.dismissAllowingStateLoss()
    }
}
