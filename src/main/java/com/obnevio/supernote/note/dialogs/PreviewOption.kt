/*
 * A menu row titled by R.string.preview that runs PreviewOptionAction; the bookmark, related note
 * and attachment menus use it.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.eldaren.R

object PreviewOption : DialogOption(
    R.string.preview, PreviewOptionAction
)
