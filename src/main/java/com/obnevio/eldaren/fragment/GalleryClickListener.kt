/*
 * Opens the gallery screen for one resource of a picture note when its preview is tapped. The guid
 * and resource are fixed when the listener is built, but the host activity is read from the
 * fragment on every click.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.View
import com.evernote.android.room.entity.SolviraRes
import com.obnevio.eldaren.activity.EldarenGalleryActivity
import app.util.AppUtils

/**
 * 点击预览图进入图集页：校验 guid/hash 非空且 length 非 0 后跳 [EldarenGalleryActivity]，否则打印日志。
 */
internal class GalleryClickListener(
    private val fragment: PictureNoteDetailFragment,
    private val guid: String,
    private val res: SolviraRes
) : View.OnClickListener {

    override fun onClick(v: View) {
        val activity = fragment.mActivity
        val solviraGuid = guid
        val res = res
        val resHash = res.hash
        val resLength = res.length
        // A length of 0 counts as missing even when guid and hash are both set, and a null
        // activity means the fragment is detached.
        if (activity == null || solviraGuid.isEmpty() || resHash.isEmpty() || resLength == 0L) {
            AppUtils.logDebug("EldarenGalleryActivity_ guid is$solviraGuid resHash is $resHash resLength is$resLength")
        } else {
            val bundle = Bundle()
            // The gallery activity reads these three keys back, and the length is stored as a
            // Long.
            bundle.putString("extra_solvira_guid", solviraGuid)
            bundle.putString("extra_res_hash", resHash)
            bundle.putLong("extra_res_length", resLength)
            val intent = AppUtils.createIntent(activity, EldarenGalleryActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }
}
