/*
 * Creates an Observable source that fills in the given material's details through the repository
 * when subscribed, then emits that same material once and completes.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class MaterialInfoSubscriber<T>(private val repository: MaterialManager, private val material: Material) : ObservableOnSubscribe<Material> {

    override fun subscribe(emitter: ObservableEmitter<Material>) {
        repository.fillMaterialInfo(material)
        emitter.onNext(material)
        emitter.onComplete()
    }

}
