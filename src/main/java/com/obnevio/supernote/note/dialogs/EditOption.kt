/*
 * A menu row titled by R.string.edit that runs EditOptionAction; MATH_BLOCK uses it.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.eldaren.R

object EditOption : DialogOption(
        R.string.edit, EditOptionAction
)
