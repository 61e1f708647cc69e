package com.obnevio.library

import com.obnevio.library.bean.Material
import logging.Logger2
import model.ImportResult
import store.MaterialStore

/**
 * Handles the result of deleting the given materials.
 */
class DeleteMaterialCallback constructor(private val fragment: MyLibraryFragment,
    private val materials: List<Material>) : MaterialCallback {

    override fun onError( responseType: ImportResult, error: Throwable?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "deleteMaterial responseType = $responseType, error = $error")
        }
    }

    override fun onSuccess( responseType: ImportResult) {
        when (responseType) {
            // SUCCESS and ALREADY both remove the materials from the local store. FAILURE keeps the
            // store; both then pass the list to deleteMaterials again.
            ImportResult.SUCCESS, ImportResult.ALREADY -> {
                MaterialStore.removeAll(materials)
                fragment.deleteMaterials(materials)
            }
            ImportResult.FAILURE -> fragment.deleteMaterials(materials)
            else -> {}
        }
        // Runs for every result type, including the ones ignored above. onError only logs and
        // never reaches this.
        fragment.finishRecording()
    }
}
