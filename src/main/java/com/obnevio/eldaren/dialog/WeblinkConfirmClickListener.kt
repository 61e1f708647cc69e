package com.obnevio.eldaren.dialog

import android.view.View
import android.widget.EditText
import com.obnevio.clipper.WebViewClipper.WebViewClipperType
import com.obnevio.eldaren.R
import com.obnevio.eldaren.clip.EldarenClipController
import com.obnevio.eldaren.util.ClipQuotaChecker
import com.obnevio.eldaren.util.EldarenTracker

/**
 * Confirm of the add-weblink dialog: clips the typed link as an article and closes the dialog.
 * Without clip quota the paywall opens instead and the dialog stays. The clip result arrives as an
 * EldarenClipResult event.
 */
internal class WeblinkConfirmClickListener(private val dialog: HomeAddWeblinkController.InnerDialog) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        EldarenTracker.track(ClickSaveTrackingLambda)
        val url = (dialog.getCachedView(R.id.et_input_weblink) as EditText).text.toString().trim()
        if (url.isEmpty()) return
        val activity = dialog.requireActivity()
        if (!ClipQuotaChecker.checkQuotaOrShowPaywall(context = activity)) return
        EldarenClipController.get(activity).startClip(url, false, WebViewClipperType.ARTICLE)
        dialog.dismissAllowingStateLoss()
    }
}
