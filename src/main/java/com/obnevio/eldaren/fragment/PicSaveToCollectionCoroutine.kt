/*
 * Saves a picture file with its colors as a collection item; the repository's completion callback
 * announces the insert, runs deleteSolvira and logging on the saved item, then on the main thread
 * shows a success toast and closes the dialog.
 */
package com.obnevio.eldaren.fragment

import bus.RxBus
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.obnevio.eldaren.R
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.deleteSolvira
import eldaren.model.CollectionAction
import text2.AppUtils
import java.io.File

/**
 * colors (hex strings) are passed to the save as they are.
 */
internal fun PicSaveDialogFragment.picSaveToCollectionCoroutine(file: File, colors: List<String>) {
    // colors is copied into a fresh mutable list, so the caller's own list is not the one handed
    // to the save.
    SolviraRepository.getInstance()
        .saveWithPicColors(
            file.name,
            filePath,
            colors.toMutableList(),
            null,
            ""
        ) {
            // The insert event is posted before deleteSolvira and logging run on the saved
            // item.
            RxBus.getDefault().post(SolviraEventBean(CollectionAction.INSERT, it))
            it.deleteSolvira()
            AppUtils.logSolviraName(it, StringBuilder().append("发送通知新增收藏："))
            // runOnUiThread runs the block at once if already on the main thread and posts it
            // there otherwise; requireActivity throws once the fragment is detached.
            requireActivity().runOnUiThread {
                //保存收藏后提示解析成功
                val context = requireContext()
                val toastView =
                    LayoutInflater.from(context)
                        .inflate(R.layout.layout_toast_clip_result, null)
                val toast = Toast(context)
                toast.view = toastView
                val tvToastContent =
                    toastView.findViewById<TextView>(R.id.tv_content)
                tvToastContent.text = context.getString(R.string.eldaren_clip_success)
                tvToastContent.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_clip_success,
                    0,
                    0,
                    0
                )
                toast.duration = Toast.LENGTH_LONG
                toast.setGravity(Gravity.TOP, 0, 80)
                toast.show()
                // Unlike dismiss, this does not throw once the host's state has been saved.
                dismissAllowingStateLoss()
            }
        }
}
