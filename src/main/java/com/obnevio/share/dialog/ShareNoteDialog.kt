package com.obnevio.share.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.share.ShareTarget
import com.evernote.share.model.ShareInfo
import sharing.ShareManager

/**
 * The note's share sheet: one row per share channel that has a label; a tap shares the note's title and
 * notebook through [ShareManager] and closes the sheet.
 */
class ShareNoteDialog(
    activity: Activity,
    private val noteTitle: String?,
    private val notebookGuid: String?,
    private val isBusiness: Boolean,
    private val isShared: Boolean,
    private val shareType: Int,
    private val notebookName: String?,
    private val shareOrigin: String?
) : ShareBaseDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        for (target in ShareTarget.values().filter { it.desc != 0 }) {
            list.addView(TextView(context).apply {
                setText(target.desc)
                setPadding(48, 36, 48, 36)
                setOnClickListener { share(target) }
            })
        }
        setContentView(list)
        super.onCreate(savedInstanceState)
    }

    private fun share(target: ShareTarget) {
        val info = ShareInfo(noteTitle.orEmpty(), notebookName.orEmpty(), "")
        info.shareType = shareType
        ShareManager.getInstance().share(mActivity, target, info)
        dismiss()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (current === this) current = null
    }

    companion object {
        /** The sheet on screen, dropped by [reset] so the next one is built with the current theme. */
        private var current: ShareNoteDialog? = null

        // notebookGuid, isBusiness, isShared and shareOrigin are kept on the sheet; no channel reads them yet.
        @JvmStatic
        fun show(activity: Activity?, noteTitle: String?, notebookGuid: String?, isBusiness: Boolean, isShared: Boolean,
                 shareType: Int, notebookName: String?, shareOrigin: String?) {
            activity ?: return
            current?.dismiss()
            current = ShareNoteDialog(activity, noteTitle, notebookGuid, isBusiness, isShared, shareType, notebookName,
                shareOrigin).also { it.show() }
        }

        fun reset() {
            current?.dismiss()
            current = null
        }
    }
}
