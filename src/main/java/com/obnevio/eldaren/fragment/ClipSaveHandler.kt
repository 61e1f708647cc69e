/*
 * Runs once a Solvira is saved from the clip screen. It clears the system clipboard and
 * ClipboardHelper's cached web page fields, posts an INSERT event and then calls deleteSolvira on
 * the same object. It then logs the item, shows a custom toast at the top and finishes the
 * activity. All these steps run in that order in one call.
 */
package com.obnevio.eldaren.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import bus.RxBus as AppEventBus
import com.evernote.Evernote
import com.evernote.android.room.entity.Solvira
import com.evernote.clipper.ClipboardHelper
import com.evernote.util.SystemServices
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.deleteSolvira
import eldaren.model.CollectionAction
import outline.logKollectionName

internal class ClipSaveHandler(
    private val fragment: ClipCopyTextFragment
) : (Solvira) -> Unit {

    override fun invoke(it: Solvira) {
        // Any exception from the clipboard service is printed and swallowed, so the rest of the
        // save flow still runs.
        try {
            SystemServices.getClipboardManager(Evernote.getAppContext())?.setPrimaryClip(
                ClipData.newPlainText(null, "")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ClipboardHelper.webUrl = ""
        ClipboardHelper.webTitle = ""
        ClipboardHelper.webIconUrl = ""
        ClipboardHelper.currentShowUrl = ""
        // Subscribers receive the INSERT event before deleteSolvira runs on the same object.
        AppEventBus.getInstance().post(SolviraEventBean(CollectionAction.INSERT, it))

        it.deleteSolvira()
        logKollectionName(it, StringBuilder().append("发送通知新增收藏："))

        val mActivity = fragment.mActivity
        // The toast uses a custom layout inflated without a parent. Its text and leading success
        // icon are set before show is called.
        val myView = LayoutInflater.from(mActivity).inflate(R.layout.layout_toast_clip_result, null)
        @SuppressLint("ShowToast")
        val toast = Toast(mActivity)

        toast.view = myView
        val textView = myView.findViewById<TextView>(R.id.tv_content)
        textView.text = mActivity.getString(R.string.eldaren_clip_success)
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clip_success, 0, 0, 0)

        toast.duration = Toast.LENGTH_LONG

        //位置
        toast.setGravity(Gravity.TOP, 0, 80)
        toast.show()
        fragment.finishActivity()
    }

}
