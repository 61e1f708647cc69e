/*
 * Blocks an edit to a slash-separated tag field when any resulting tag would be longer than 20
 * characters, showing a toast instead of accepting the text.
 */
package com.obnevio.eldaren.util

import android.text.InputFilter
import android.text.Spanned
import com.evernote.Evernote
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

// The limit is fixed at 20 characters per tag; the constructor argument is not used.
class TagInputFilter(
    charNumLimit: Int
) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        // Builds the field as it would read after the edit (text before dstart, the new slice,
        // text after dend), then splits it into tags.
        val tags = (dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() +
                dest.subSequence(dend, dest.length).toString()).split("/")
            .filter {
                // Blank pieces are dropped, so "a//b/" yields two tags.
                !it.trim().isBlank()
            }
        return when {
            tags.isEmpty() -> source
            // Length counts untrimmed spaces; returning "" discards the typed text and leaves dest
            // unchanged.
            tags.any { it.length > 20 } -> {
                ToastUtils.showText(
                    Evernote.getAppContext()
                        .getString(R.string.eldaren_single_tag_num_limit, 20.toString()),
                    1
                )
                ""
            }
            else -> source
        }
    }
}
