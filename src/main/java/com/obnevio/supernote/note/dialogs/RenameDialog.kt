/*
 * Binds the rename label to RenameHandler through DialogOption.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.eldaren.R

object RenameDialog : DialogOption(R.string.rename, RenameHandler)
