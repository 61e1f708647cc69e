/*
 * Handles the result of saving one material. A success passes that material to the callback, an
 * existing duplicate shows a long toast, and any other result is ignored.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.library.bean.Material
import io.reactivex.functions.Consumer
import model.ImportResult

internal class AddMaterialResultConsumer<T>(private val callback: MaterialAddedCallback, private val material: Material) : Consumer<T> {

    override fun accept(t: T) {
        // The item is cast to ImportResult, so the stream must emit that type.
        when (t as ImportResult) {
            ImportResult.SUCCESS -> callback.onMaterialAdded(material)
            ImportResult.MATERIAL_EXISTS -> ToastUtils.showLong(R.string.material_tips_exists_same)
            else -> {
            }
        }
    }

}
