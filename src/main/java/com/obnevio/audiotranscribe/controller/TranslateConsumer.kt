/*
 * Handles a translateMaterial reply. Codes 200 and 0 set translateState 1 and transferType 0 on
 * the first cached match for the material, blocking on the repository read and update. The
 * commonResponse of every reply then goes to onSuccess.
 */
package com.obnevio.audiotranscribe.controller

import com.obnevio.library.bean.ApiTranslate
import com.obnevio.library.bean.Material
import app.dispatch.ResponseCallback
import io.reactivex.functions.Consumer
import material.cache.MaterialRepository

internal class TranslateConsumer<T>(private val material: Material, private val callback: ResponseCallback) : Consumer<T> {
    override fun accept(response: T) {
        val result = response as ApiTranslate
        if (result.commonResponse.code == 200 || result.commonResponse.code == 0) {

            val cache = MaterialRepository.instance
            val cacheMaterial = cache.getMaterial(material.materialId!!).blockingFirst()[0]
            cacheMaterial.translateState = 1
            cacheMaterial.transferType = 0
            cache.updateMaterial(cacheMaterial).blockingFirst()
        }

        callback.onSuccess(result.commonResponse)
    }
}
