/*
 * Takes a material from a stream and logs it when INFO logging is enabled. It then saves the
 * material through MaterialRepository. AddMaterialResultConsumer handles the save result on the
 * main thread, and ErrorLogConsumer logs any errors.
 */
package com.obnevio.library

import android.util.Log
import com.obnevio.library.bean.Material
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.disposables.CompositeDisposable
import logging.Logger2
import material.cache.MaterialRepository
import io.reactivex.android.schedulers.AndroidSchedulers

internal class LocalDbInsertConsumer<T>(private val repository: MaterialManager, private val disposables: CompositeDisposable, private val callback: MaterialAddedCallback) : Consumer<T> {

    override fun accept(t: T) {
        val material = t as Material
        if (Logger2.instance.isLoggable(Log.INFO, null)) {
            Logger2.instance.log(Log.INFO, null, null, "add to local db material = $material")
        }
        // The subscription goes into the CompositeDisposable that was passed in, so disposing that
        // container cancels a save that is still in flight.
        disposables.add(MaterialRepository.saveMaterial(material)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AddMaterialResultConsumer(callback, material),
                        ErrorLogConsumer,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()))
    }

}
