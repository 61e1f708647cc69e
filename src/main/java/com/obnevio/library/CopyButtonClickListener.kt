package com.obnevio.library

import android.view.View
import app.library.LibraryMaterialSelection

/**
 * Makes the selected materials available offline: each one without a local file is downloaded.
 */
internal class CopyButtonClickListener(private val fragment: MyLibraryFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        LibraryMaterialSelection.selectedMaterials.values.filterNot { it.hasLocalFile }.forEach {
            fragment.onDownloadProgress(it, fragment.adapter?.indexOfMaterial(it.materialId))
        }
    }
}
