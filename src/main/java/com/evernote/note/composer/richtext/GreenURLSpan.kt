package com.evernote.note.composer.richtext

import android.text.TextPaint
import android.text.style.URLSpan
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.obnevio.eldaren.R

/**
 * A link to a note (evernote:/// address), drawn in the app's green instead of the link color.
 */
class GreenURLSpan(url: String) : URLSpan(url) {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(Evernote.getAppContext(), R.color.en_green)
    }
}
