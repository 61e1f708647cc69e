/*
 * A menu row titled by R.string.remove_block that runs DeleteOptionAction when tapped.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.eldaren.R

object DeleteOption : DialogOption(
    R.string.remove_block, DeleteOptionAction
)
