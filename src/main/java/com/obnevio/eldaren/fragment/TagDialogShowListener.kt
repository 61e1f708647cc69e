/*
 * When the new-tag dialog is shown, moves focus to the tag name field and shows the keyboard
 * through the fragment's focusAndShowKeyboard.
 */
package com.obnevio.eldaren.fragment

import android.content.DialogInterface
import androidx.appcompat.widget.AppCompatEditText
import com.obnevio.eldaren.R

internal class TagDialogShowListener(private val fragment: NewTagDialogFragment) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        val editText : AppCompatEditText = fragment.requireView().findViewById<AppCompatEditText>(R.id.et_label_name)
        fragment.focusAndShowKeyboard(editText)
    }

}
