/*
 * An edit field for comment input that refuses to paste HTML clipboard content carrying a JPEG
 * image and shows a toast instead. Any other menu action, and any other paste, goes to the normal
 * handling.
 */
package com.obnevio.supernote.comment.view

import android.content.ClipDescription
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.evernote.Evernote
import com.evernote.util.SystemServices
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

class CommentEditText : AppCompatEditText {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }


    override fun onTextContextMenuItem(id: Int): Boolean {



        // Both paste actions are checked, so paste as plain text is refused the same way.
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            val clip = SystemServices.getClipboardManager(Evernote.getAppContext());
            val clipDescription = clip.getPrimaryClipDescription();
            val clipBoard = SystemServices.getClipboardManager(Evernote.getAppContext());
            val clipData = clipBoard.getPrimaryClip();
            // The image test is a text match on the clip's string form. An HTML clip whose
            // toString contains the image/jpeg data-type attribute is refused. Returning true
            // marks the item as handled, so super never pastes it.
            if (clipDescription != null && clipDescription.hasMimeType(
                    ClipDescription.MIMETYPE_TEXT_HTML
                ) && (clipData != null) && clipData.toString()
                    .contains("data-type=\"image/jpeg\"")
            ) {
                ToastUtils.showLong(R.string.comment_input_not_support)
                return true
            }

        }
        return super.onTextContextMenuItem(id)
    }
}
