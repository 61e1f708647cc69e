package com.obnevio.library

import android.content.DialogInterface
import com.obnevio.library.bean.Material
import com.obnevio.library.http.MaterialApiClient

/**
 * Confirms deleting the previewed material: the delete goes to the server (which also removes the
 * local copy) and the preview closes.
 */
internal class MaterialPreviewConfirmListener(
    private val fragment: MaterialPreviewFragment,
    private val material: Material
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        MaterialApiClient.deleteMaterial(material, null)
        fragment.activity?.finish()
    }
}
