package com.obnevio.supernote.views

import androidx.lifecycle.Observer

/**
 * Hands each emitted group list to the dialog for rebinding. Entries may be null.
 */
internal class FontListObserver<T>(private val dialog: CloudFontBottomDialog) : Observer<ArrayList<T?>> {
    override fun onChanged(datas: ArrayList<T?>) {
        dialog.bindGroups(datas)
    }
}
