/*
 * Confirm handler for the new-tag dialog. It reads and trims the typed name and splits it into a
 * parent name and a leaf name. It then checks the leaf and passes both names to the dialog's
 * resultListener before closing the dialog.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

class NewTagConfirmClickListener(
    private val fragment: NewTagDialogFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        val nameText = fragment.requireView().findViewById<AppCompatEditText>(R.id.et_label_name).text
            .toString().trim()
        // An empty name leaves the dialog open and shows a tip.
        if (nameText.isEmpty()) {
            ToastUtils.showLong(R.string.eldaren_label_name_empty_tip)
            return
        }
        var parent = "" //父节点名称
        var name = "" // 叶子节点名称
        var leafName = ""
        EldarenUtil.splitTrailingEmoji(nameText).apply {
            name = first?.trim() ?: ""
            leafName = second.trim()
        }
        // 拆分出第二段或没有第一段时，第一段作为父节点名称
        if (leafName.isNotEmpty() || name.isEmpty()) {
            // For example, the pair (a, b) gives parent a and name b, while (a, "") keeps parent
            // "" and name a.
            parent = name
            name = leafName
        }

        // A leaf name containing '/' or '#' is rejected in the same way as an empty one, and the
        // dialog stays open.
        if (name.isEmpty() || name.contains('/') || name.contains('#')) {
            ToastUtils.showLong(R.string.eldaren_label_name_invalid_tip)
        } else {
            fragment.resultListener?.invoke(parent, name, fragment.operateKey ?: 100)
            fragment.dismissAllowingStateLoss()
        }
    }
}
